/*
 * Shows a ranked article list in a pull-to-refresh grid: a six-column asymmetric grid on
 * non-phones and a single column on phones. Local rows are read only on first entry, sorted by
 * order weight and then by date. Later pages come from the network 30 at a time, are written to
 * local storage and are then returned. Each cell shows its 1-based rank in one of two badges.
 * prepareAddPageItems weights the items of a fresh batch for the asymmetric layout and clears the
 * adapter when a new load replaces the list.
 */
package com.galdador.linking.businesstoday.main.fragment;

import android.app.ActionBar;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.galdador.interfaces.IViewSetter;
import com.galdador.linking.businesstoday.main.R;
import com.galdador.logger.Utils.MyArrayList;
import com.galdador.logger.Utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.libs.framworks.BaseGridViewFragment;

import java.util.LinkedHashMap;

import org.pribeno.rodata.ROContent;

public class ArticlesListRankingFragmentBT extends ArticlesListFragmentBT {
	/**
	 * Cleared after the first local read, so later getLocalContents calls on this instance return
	 * an empty list.
	 */
	private boolean isfirstEnter = true;

	@Override
	public View createConvertViewBaseGridView(int position, ViewGroup parent,ROContent rOContent) {
        int viewTypeOrdinal = ViewTypes.fromCode(getItemViewType(position)).ordinal();
        View view = null;

		// ordinal 0 uses the item layout, ordinal 4 the full-width layout
		switch (viewTypeOrdinal) {
			case 0:
		        if(this.isAsymmetricGrid()) {
		            view = getActivity().getLayoutInflater().inflate(R.layout.article_list_item_pad, null);
		        }
		        else {
		            view = getActivity().getLayoutInflater().inflate(R.layout.article_list_item_phone, null);
		        }
				break;

			case 4:
				view = getActivity().getLayoutInflater().inflate(R.layout.article_list_item_pad_full, null);
				break;
		
			// Other view types get null from this method; no layout is inflated for them.
			default:
				break;
		}
		
		return view;
	}

	@Override
	public View updateConvertViewBaseGridView(final int position, final ViewGroup parent, View convertView, final ROContent rOContent) {
		super.updateConvertViewBaseGridView(position, parent, convertView, rOContent);
		
		ViewTypes.fromCode(getItemViewType(position)).ordinal();
		return updateConvertViewBaseGridViewLocal(position, parent, convertView,	rOContent);
	}
	
	private View updateConvertViewBaseGridViewLocal(final int position, final ViewGroup parent, View convertView, final ROContent rOContent) {
		// Ranks are position + 1. Ranks 1 to 3 use the right badge and hide the left one; from
		// rank 4 (position 3) on, the left badge shows the number instead. Exactly one badge is
		// visible per cell.
		SetView(position, convertView, R.id.tv_article_rank_right, new IViewSetter<TextView>() {
			@Override
			public void setView(TextView view) {
				int index = position + 1;
				if ( index < 4 )
				{
					view.setVisibility(View.VISIBLE);
					view.setText("" + index);
				}
				else
				{
					view.setVisibility(View.INVISIBLE);
				}
			}
			
			@Override
			public boolean clearView(TextView view) {
				view.setVisibility(View.INVISIBLE);
				return false;
			}
		});
		
		SetView(position, convertView, R.id.tv_article_rank_left, new IViewSetter<TextView>() {
			@Override
			public void setView(TextView view) {				
				int index = position + 1;
				if ( index > 3 )
				{
					view.setVisibility(View.VISIBLE);
					view.setText("" + index);
				}
				else
				{
					view.setVisibility(View.INVISIBLE);
				}
			}
			
			@Override
			public boolean clearView(TextView view) {
				view.setVisibility(View.INVISIBLE);
				return false;
			}
		});

		return convertView;
	}

	@Override
	public View onCreateViewBaseGridView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {		
        View view = inflater.inflate(R.layout.article_list, container, false);
        refreshView = (PullToRefreshGridView) view.findViewById(R.id.gv_article_list);
		
        // Set a listener to be invoked when the list should be refreshed.
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				getViewAdapter().loadUpdatedContents();

                // The spinner is stopped after a fixed 10000 ms, whether or not
                // loadUpdatedContents has finished by then.
                ArticlesListRankingFragmentBT.this.refreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    	ArticlesListRankingFragmentBT.this.refreshView.onRefreshComplete();
                    }
                }, 10000);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// Asks the adapter for the next page, then stops the spinner after the same fixed
				// 10 s delay.
				getViewAdapter().loadMoreContents();

                ArticlesListRankingFragmentBT.this.refreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    	ArticlesListRankingFragmentBT.this.refreshView.onRefreshComplete();
                    }
                }, 10000);
			}
        });
        
        return view;
	}

    @Override
	protected String getSortOrder() {		
		// Highest asm.OrderWeight comes first; among equal weights, the latest a.DateTime comes
		// first.
		return "asm.OrderWeight DESC, a.DateTime DESC" ;
	}
    
    @Override
    protected MyArrayList<ROContent> getLocalContents(String sectionId, Integer size, Integer offset, boolean isNew) {
    	MyArrayList<ROContent> list = new MyArrayList<ROContent>();
    	
		// The size argument is ignored; the first read always asks for 30 rows from the given
		// offset, and only when a section is set.
		if ( isfirstEnter && getSection() != null )
		{
	    	list.addAll( getImplemetationHolder().getROContentManager().getContentsByOrderWeightFromLocal(sectionId, 30, offset, getSortOrder()).values() ); 
			isfirstEnter = false;
		}

    	// Seeds the section's last-update time from the first local item, but only when no time is
    	// recorded yet and the adapter still holds no data.
    	if ( getSection() != null && TextUtils.isEmpty( getSection().getLastUpdate() ) && getViewAdapter().getSourceDataSet().size() == 0 && list.size() > 0 )
    		setLastUpdateTime(list.get(0).getUpdTime());

    	return list;
    }

    @Override
    protected LinkedHashMap<String, ROContent> getSectionMapping(Integer size, Integer offset, boolean isNew) {
    	
    	LinkedHashMap<String, ROContent> mapContent = null;

    	try
    	{
    		// Requests 30 items for the current section, ignoring size. Any exception is swallowed
    		// and null is returned, which getContentsFromRestMore treats as no new items.
    		mapContent = getImplemetationHolder().getROContentManager().getContentsBySectionIDFromNetwork( getSection().getSectionID(), 30, offset, "3", "", "", getDateSortField(), false);
    	}
		catch (Exception e) {
		}
    	
    	return mapContent;
    }
        
	@Override
	protected String getDateSortField() {
		return "OrderWeight";
	}

	
	@Override
    public void onCreateBase(final Bundle savedInstanceState) {
        super.onCreateBase(savedInstanceState);        
    }
	
	@Override
	protected void onViewCreatedHook(View view, Bundle savedInstanceState) {
		super.onViewCreatedHook(view, savedInstanceState);
		
		// Non-phones get the asymmetric grid with MaxGridColumns columns; phones get one column.
		setAsymmetricGrid(!Utils.isDevicePhone());
        // MaxGridColumns is static, so this assignment changes the value seen by every
        // BaseGridViewFragment.
        BaseGridViewFragment.MaxGridColumns = 6;
        if ( isAsymmetricGrid() )
        	getGridView().setNumColumns(BaseGridViewFragment.MaxGridColumns);
        else
        	getGridView().setNumColumns(1);
	}

	@Override
	public MyArrayList<ROContent> getContentsFromRestMore(Integer pageItems,Integer loadKeyIndex) {
		System.out.println("general load more limit "+pageItems+" offset "+loadKeyIndex);
    	MyArrayList<ROContent> list = new MyArrayList<ROContent>();
		// The section ID is captured before the fetch so the check below can spot a section change
		// that happens during the fetch.
		String originSectionID = getSection().getSectionID();
    	LinkedHashMap<String, ROContent> mapContent = null;
    	try {
			mapContent = getSectionMapping(pageItems, loadKeyIndex, false);  		
    	} catch (Exception e1) {
			e1.printStackTrace();
		}

        
        
        // A null or empty result, or a pending clear, returns an empty list and leaves local
        // storage untouched.
        if ( mapContent != null && mapContent.size() > 0 && !shouldClearMappingTable() )
        {
            // Results are stored locally and returned only if the section is unchanged; otherwise
            // they are discarded and the list stays empty.
            if ( getSection() != null && originSectionID.equals(getSection().getSectionID()) )
            {
            	getImplemetationHolder().getROContentManager().updateLocal(mapContent, getSection().getSectionID());
            	list.addAll( mapContent.values() );
            }
            else
            {
            	mapContent.clear();
            }
        }
		return list;
 
	}

	@Override
	public MyArrayList<ROContent> getUpdatedContentsFromRest() {
		return null;
	}
	
	@Override
	public void setActionBarInit() {
		// Runs only on API 14 and up with an action bar present; sets a fixed title and the up
		// arrow.
		if(Utils.checkApiLevel(14) && getActivity() != null && getActivity().getActionBar() != null) {
			ActionBar actionBar = getActivity().getActionBar();		    
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
			
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle("排行");
		}
	}
	
    @Override
	public MyArrayList<ROContent> prepareAddPageItems(
			MyArrayList<ROContent> addItems, String direction, String extraArg) {
		MyArrayList<ROContent> list = new MyArrayList<ROContent>();
    	
    	// For null or empty input, the asymmetric grid gets a new empty list, and a phone gets the
    	// input back as is, which may be null.
    	if ( addItems == null || addItems.size() <= 0 )
    	{		    	
	    	if(isAsymmetricGrid()) {
	    		return list;
	    	}
	    	return addItems;
    	}
		
		for (ROContent addItem : addItems) {
			// Every item is added to list below; this condition only decides which items may be
			// weighted. It admits new IDs, or every item on a loadRestNew.
			if (!getViewAdapter().getSourceDataSet().containsKey(addItem.getId()) || direction.equals("loadRestNew")) {
				//If we want asymmetric grid, mapping items set to weight
                if (isAsymmetricGrid() && (getViewAdapter().getSourceDataSet().size() == 0 || shouldClearMappingTable())) {
                    // Because list.size() counts the items already added, only the first three
                    // items of a fresh batch get weighted. With 6 columns each gets 6/3 = 2, so
                    // the three together fill one row.
                    if (list.size() < 3) {
                        addItem.setWeight(MaxGridColumns/3);
                    }
                }
			}

            list.add(addItem);
        }

        //If we want asymmetric grid, mapping items rearrange
        if (isAsymmetricGrid()) {
            // The asymmetric list goes through the inherited weighting and arrangement helpers
            // before it is returned.
            list = applyAsymmetricWeightsByType(list, isAsymmetricGrid(), ViewTypes.headerView.name());
            arrangeAsymmetricItems(list);
        }

        // A loadRestNew or a pending clear empties the adapter and sets currCursor to this batch's
        // size.
        if(direction.equals("loadRestNew") || shouldClearMappingTable())
        {
        	getViewAdapter().clearList();
        	getViewAdapter().currCursor = list.size();
        }

        // Phones get the unmodified input back even though the adapter was cleared above.
        if(isAsymmetricGrid()) {
            return list;
        }
		return addItems;
	}
}
