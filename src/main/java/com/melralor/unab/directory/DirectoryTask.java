/*
 * Fetches the directory list for one key through the inherited mashup call, stores it in
 * DirectoryModel and pushes it into the list screen. executeTask decides whether to call: it skips
 * the call when one for the key is already running in this process, and otherwise calls only when
 * the data is stale or a refresh is forced. The response, error and network-error callbacks each
 * hide the spinner and clear the key's last-refresh flag. The success path also parses the JSON,
 * replaces the adapter's contents and refreshes the subtitle. All screen updates go through
 * DirectoryListFragment's static fields.
 */
package com.melralor.unab.directory;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.melralor.unab.R;
import com.melralor.unab.directory.model.DirectoryModel;
import com.melralor.unab.directory.model.DirectoryVO;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectoryTask extends MelralorTask
{
	public static AlertDialog.Builder alert;

    // Keys whose call was started in this process; a flag restored from storage is not among them.
    private static final Set<String> startedKeys = new HashSet<String>();

    private String key;
    private ProgressDialog mProgressDialog;
    private boolean forceToRefresh = false;
    private Action action;
    private DirectoryListFragment directoryListFragment;
    
    public DirectoryTask(Context context)
	{
		super(context);
	}
	
	@Override
	public boolean executeTask(Action action, String service, HashMap<String, Object> parameters)
	{
		this.action = action;
		this.showError = true;
		switch ( action )
		{
			case GET_DIRECTORY:

				Date lastUpdate = DirectoryModel.getInstance().getLastUpdate(key);
				// The last-refresh flag is set when a call starts and cleared when it ends. While
				// it is set by a call started in this process, only the spinner is shown, so no
				// second request is made for the key.
				if (DirectoryModel.getInstance().getLastRefresh(key) && startedKeys.contains(key))
				{
					showSwipeRefresh(true);
				}
				else if ( isTimeToRefresh(lastUpdate) || forceToRefresh )
				{
					// A false return from callMashup means no request went out, so the spinner is
					// turned off and the flag is left unset.
					if ( callMashup(service, parameters) )
					{
						showSwipeRefresh(true);
						// Marks the key as in flight, both in startedKeys and in the model, so a
						// second executeTask for it only shows the spinner.
						updateIsRefresh(true);
					}
					else
					{
						showSwipeRefresh(false);
					}
				}
				break;
            default:
                break;
        }
		// Returns false on every path.
		return false;
	}
	
	@Override
	public void mashupFinishedWithResponse(Object data) throws MelralorException
	{
		super.mashupFinishedWithResponse(data);
		// A null response for the directory action still ends the call: the spinner goes off and
		// the flag is cleared and saved, so later executeTask calls can fetch again.
		if ( response != null )
		{
			switch ( action )
			{
			    case GET_DIRECTORY:
			    	processClassroomGetList();
		    	    break;
		        default:
		        	break;
			}
		}
		else if ( Action.GET_DIRECTORY.equals(action) )
		{
			showSwipeRefresh(false);
			DirectoryModel.getInstance().setLastRefresh(key, false);
			DirectoryModel.getInstance().persistData();
		}
	}

	@Override
	public void mashupFinishedWithError(Object data) throws MelralorException
	{
		super.mashupFinishedWithError(data);
		if ( Action.GET_DIRECTORY.equals(action) )
		{
	    	showSwipeRefresh(false);
	    	DirectoryModel.getInstance().setLastRefresh(key, false);
			DirectoryModel.getInstance().persistData();
		}
	}
	
	@Override
	public void mashupNetworkError(Object data) throws MelralorException
	{
		super.mashupNetworkError(data);
		// Clears the flag as the other endings do, but without calling persistData.
		if ( Action.GET_DIRECTORY.equals(action) )
		{
			showSwipeRefresh(false);
			DirectoryModel.getInstance().setLastRefresh(key, false);
		}
	}
	
	
	@SuppressWarnings("unchecked")
	private void processClassroomGetList()
	{
		try
		{
			JSONObject jObject = null;
			jObject = response.getJSONObject("response");

			// Any status other than OK or NOK, including the ERR fallback, shows the default error
			// toast.
			String status = jObject != null ? jObject.getString("status") : "ERR";
			switch (status)
			{
				case "OK":
		    		jObject = response.getJSONObject("response");

		    		JSONArray jArray = null;
	    			// Without a list field, jArray stays null and getListContest returns an empty
	    			// list, which then replaces the stored list.
	    			if (jObject != null && jObject.has("list"))
	                {
						jArray = jObject.getJSONArray("list");
	                }
					List<DirectoryVO> classroomList = getListContest(jArray);
		        	persistData(classroomList);
                    // Reads back from the model rather than using the parsed list, then refills
                    // the adapter with clear and add.
                    List<DirectoryVO> list = DirectoryModel.getInstance().getDirectoryList(key);
                    DirectoryListFragment.mAdapter.clear();
                    for (DirectoryVO c : list)
                    {
                        DirectoryListFragment.mAdapter.add(c);
                    }
                    DirectoryListFragment.mAdapter.notifyDataSetChanged();
					break;
				case "NOK":
		    		jObject = response.getJSONObject("response");
					// NOK carries a server message that is shown as is; the stored list is left
					// unchanged.
					showToast(jObject.getString("message"));
					break;
				default:
					showToast(getContext().getString(R.string.defaultError));
					break;
			}
		}
		catch (JSONException e)
		{
			// A malformed response is only logged; the cleanup below still runs.
			e.printStackTrace();
		}

    	// Runs after OK, after NOK, after any other status and after a JSON error, so in each of
    	// these cases the spinner and the in-flight flag are cleared.
    	showSwipeRefresh(false);
    	DirectoryModel.getInstance().setLastRefresh(key, false);
        DirectoryModel.getInstance().persistData();
        updateLastUpdate();
	}

	private void updateLastUpdate()
	{
		// Updates the subtitle only when the visible list screen shows this same key.
		if ( DirectoryListFragment.key.equals(key) && DirectoryListFragment.isVisible )
		{
			DirectoryListFragment.updateLastUpdate(getContext());
		}
	}

	private List<DirectoryVO> getListContest(JSONArray jArray)
	{
		List<DirectoryVO> list = new ArrayList<DirectoryVO>();
		if ( jArray != null )
		{
			for ( int i = 0; i < jArray.length(); i++ )
			{
				DirectoryVO directory = new DirectoryVO();

				// If an element is not an object, obj stays null and the entry is still added with
				// whatever getStringFromJSON returns for it.
				JSONObject obj = null;
				try
				{
					obj = jArray.getJSONObject(i);
				}
				catch ( JSONException e )
				{
					e.printStackTrace();
				}

				directory.setName(getStringFromJSON(obj, "name", ""));
				directory.setPhone1(getStringFromJSON(obj, "phone1", ""));
				directory.setOfficeHours(getStringFromJSON(obj, "officeHours", ""));
				// Email defaults to "-" while the other fields default to the empty string; an
				// empty image makes the adapter show the default picture.
				directory.setEmail(getStringFromJSON(obj, "email", "-"));
				directory.setPosition(getStringFromJSON(obj, "position", ""));
				directory.setLocation(getStringFromJSON(obj, "location", ""));
				directory.setImageUrl(getStringFromJSON(obj, "image", ""));

				list.add(directory);
			}
		}
		// The empty label is updated here with the parsed count, before the list is stored.
		updateVisibilityList(list.size());
		return list;
	}

	private void persistData(List<DirectoryVO> list)
	{
		DirectoryModel.getInstance().setDirectoryList(key, list);
		DirectoryModel.getInstance().persistData();
	}
	
	public void setKey(String key)
	{
		this.key = key;
	}
	
	public void setmProgressDialog(ProgressDialog mProgressDialog)
	{
		this.mProgressDialog = mProgressDialog;
	}
	
	private void showSwipeRefresh(boolean show)
	{
		DirectoryListFragment.mSwipeRefreshLayout.setRefreshing(show);
	}
	
	private void updateVisibilityList(int size)
	{
		// getKey returns the fragment's static key, so this compares the task's key with the one
		// the screen shows now.
		if ( getDirectoryListFragment().getKey().equals(key) && DirectoryListFragment.isVisible )
		{
			DirectoryListFragment.setVisibilityEmptyList(size);
		}
	}
	
	private void updateIsRefresh(boolean isRefresh)
	{
		if ( isRefresh )
		{
			// Keys are only ever added to startedKeys, so once a key has started a call in this
			// process, the model flag alone decides whether the next call is skipped.
			startedKeys.add(key);
		}
		DirectoryModel.getInstance().setLastRefresh(key, isRefresh);
	}
	
	public void setForceRefresh(boolean forceToRefresh)
	{
		this.forceToRefresh = forceToRefresh;
	}

	public DirectoryListFragment getDirectoryListFragment()
	{
		return directoryListFragment;
	}

	public void setDirectoryListFragment(DirectoryListFragment directoryListFragment)
	{
		this.directoryListFragment = directoryListFragment;
	}
}
