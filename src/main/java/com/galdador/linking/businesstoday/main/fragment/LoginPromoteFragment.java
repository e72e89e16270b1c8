/*
 * Dialog without a title that invites the user to sign in. The login and register buttons are
 * hidden once the holder's config has a user, and clicking either one asks OnerMainBT to open its
 * member screen at tab 0 or 1 before the dialog closes. Its two texts come from stored
 * preferences, each used only when it exists with a non-empty key; otherwise the layout's own text
 * remains.
 */
package com.galdador.linking.businesstoday.main.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.galdador.baseObjects.ElasticScrollView;
import com.galdador.linking.businesstoday.main.R;
import com.galdador.linking.businesstoday.main.activity.OnerMainBT;
import com.galdador.linking.businesstoday.main.others.ImplemetationHolder;
import com.galdador.linking.businesstoday.main.others.Utils;
import com.libs.dataBase.DbPreference;

public class LoginPromoteFragment extends DialogFragment implements View.OnClickListener {
    TextView tvPreferentialDesc;
    Button btnLogin;
    Button btnRegister;
    TextView tvDesc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.login_promote, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tvPreferentialDesc = (TextView) view.findViewById(R.id.tv_preferential_desc);
        btnLogin = (Button) view.findViewById(R.id.btn_login);
        btnRegister = (Button) view.findViewById(R.id.btn_register);
        tvDesc = (TextView) view.findViewById(R.id.tv_desc);

        ElasticScrollView esScroll = (ElasticScrollView)view.findViewById(R.id.es_scroll);
        // Sets the scroll area's height to 60 times the device density, truncated to an int: a
        // density of 2.0 gives 120, and 1.5 gives 90.
        esScroll.getLayoutParams().height = (int) (com.galdador.logger.Utils.Utils.getDeviceDensity() * 60);

        // Both buttons share this fragment as listener, and onClick tells them apart by view ID.
        if(btnLogin != null) {
            if(this.getImplemetationHolder().getOneConfig().getOneUser() != null) {
                btnLogin.setVisibility(View.GONE);
            } else {
                btnLogin.setVisibility(View.VISIBLE);
            }
            btnLogin.setOnClickListener(this);
        }

        if(btnRegister != null) {
            if(this.getImplemetationHolder().getOneConfig().getOneUser() != null) {
                btnRegister.setVisibility(View.GONE);
            } else {
                btnRegister.setVisibility(View.VISIBLE);
            }
            btnRegister.setOnClickListener(this);
        }

        // The text is replaced only when the preference exists with a non-empty key;
        // tvPreferentialDesc is not null-checked, so the layout must contain it.
        DbPreference preference = this.getImplemetationHolder().getROPreferencesManager().getPreferenceValue("welcome001");
        if(preference != null && !TextUtils.isEmpty(preference.getKey())) {
            tvPreferentialDesc.setText(preference.getValue());
        }

        DbPreference preference1 = this.getImplemetationHolder().getROPreferencesManager().getPreferenceValue("welcome002");
        if(preference1 != null && !TextUtils.isEmpty(preference1.getKey())) {
            tvDesc.setText(preference1.getValue());
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        // Login opens member tab 0 and register opens tab 1; other IDs are ignored.
        int id = view.getId();
        if (id == R.id.btn_login) {
            callMemberFragment(0);
        } else if (id == R.id.btn_register) {
            callMemberFragment(1);
        }
    }

    /**
     * Switches screens through the host activity first, then closes this dialog; the cast requires
     * the host to be OnerMainBT.
     */
    private void callMemberFragment(int fragmentTabIndex) {
        ((OnerMainBT) getActivity()).callMemberFragment(fragmentTabIndex);
        dismiss();
    }

    /**
     * Gets the holder from the app's Utils helper rather than from the host activity.
     */
    public ImplemetationHolder getImplemetationHolder() {
        return Utils.getImplemetationHolder();
    }
}
