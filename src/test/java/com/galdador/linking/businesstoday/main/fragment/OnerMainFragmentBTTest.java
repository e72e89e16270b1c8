package com.galdador.linking.businesstoday.main.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galdador.linking.businesstoday.main.R;
import com.galdador.linking.businesstoday.main.activity.LaunchSlpashBT;
import com.galdador.linking.businesstoday.main.activity.OnerMainBT;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;

import java.util.List;

/** BT's home page: a pull from its top loads the server's sections again. */
@RunWith(RobolectricTestRunner.class)
public class OnerMainFragmentBTTest {

	@Test
	public void pullingTheHomePageReloadsTheSections() throws Exception {
		AppHost.startServer();
		OnerMainBT main = (OnerMainBT) AppHost.launch(LaunchSlpashBT.class);
		main.getImplemetationHolder().getOneDbAdapter().deleteAllRows("sections");
		assertFalse(main.getImplemetationHolder().getOneDbAdapter().isIdExists("sections", "SectionID", 108L));
		ArticlesListBTTest.pullDown(main.findViewById(R.id.ScrollView11));
		AppHost.settle();
		assertTrue(main.getImplemetationHolder().getOneDbAdapter().isIdExists("sections", "SectionID", 108L));
		assertTrue(main.getImplemetationHolder().getOneDbAdapter().isIdExists("sections", "SectionID", 111L));
		assertTrue(AppHost.describe(main).containsAll(List.of("財經趨勢", "產業速報", "特別企劃")));
	}
}
