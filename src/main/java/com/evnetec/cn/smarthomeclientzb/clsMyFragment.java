/*
 * Base fragment that turns data-manager updates into handler messages and hands them to
 * overridable hooks. The update listener packs the manager's view id, update type, parameter and
 * window id through clsGlobal.CreateHandleMsg and passes them to PutHandleMessage.
 * PutHandleMessage reads a header map from element 0 into what, arg1 and arg2, attaches any
 * element 1 as the payload, and posts the message to HandlerClass. HandlerClass calls HandleMsg
 * only while the fragment is still reachable and not flagged destroyed. onDestroyView sets that
 * flag, drops the listeners and the handler, and detaches drawable callbacks across the view tree.
 * The many empty methods are no-op hooks for subclasses to override.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.lang.ref.WeakReference;
import java.util.Map;

public class clsMyFragment extends Fragment {
	/**
	 * Set in onDestroyView; HandlerClass checks it so messages still queued after the view is
	 * destroyed are dropped instead of handled.
	 */
	boolean IsDestroyed = false;
	/**
	 * Starts as an empty bundle and is replaced by the fragment's arguments in onCreateView when
	 * they exist, so reading it never needs a null check.
	 */
	Bundle bunArgs = new Bundle();
	/**
	 * Each update is repackaged with the manager's view id and window id and queued through
	 * PutHandleMessage, so HandleMsg runs on the handler's thread rather than the caller's.
	 */
	clsDataManager.UpdateDataListener onUpdateData = new clsDataManager.UpdateDataListener() {
		@Override
		public void OnUpdateData(clsDataManager dm, int UpdateType, Object objParam) {
			PutHandleMessage(clsGlobal.CreateHandleMsg(dm.iViewId, UpdateType, objParam,dm.iWindId));
		}
	};

	/**
	 * One shared listener that forwards every click to the overridable OnViewClick.
	 */
	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			OnViewClick(v);
		}
	};

	/**
	 * Holds the fragment only weakly so pending messages do not keep it in memory; a message whose
	 * fragment was collected or flagged destroyed is silently ignored.
	 */
	private static class HandlerClass extends Handler {
		
		private final WeakReference<clsMyFragment> mTarget;
		   
		public HandlerClass(clsMyFragment context)
	    {
	         mTarget = new WeakReference<clsMyFragment>(context);
	    }

		@Override
		public void handleMessage(Message msg) {
			clsMyFragment t = mTarget.get();

			if (t != null && !t.IsDestroyed) {
				 t.HandleMsg(msg);
			}
		}
	}

	/**
	 * Created with the fragment, so it is bound to the Looper of the constructing thread; it is
	 * set to null in onDestroyView, after which PutHandleMessage posts nothing.
	 */
	HandlerClass hHandler = new HandlerClass(this);

	@Override
	public void onDestroyView() {
		clsGlobal.Log("onDestroyView clsMyFragment");
		// The flag makes HandlerClass ignore messages already queued, and clearing hHandler below
		// stops new ones from being posted.
		IsDestroyed = true;
		onUpdateData = null;
		onClick = null;
		unbindDrawables(getView());
		hHandler = null;
		super.onDestroyView();
	}
	/**
	 * Walks the tree depth first, clearing the callbacks of backgrounds and ImageView drawables so
	 * those drawables no longer point back at their views. Children are visited before their
	 * container is emptied. Only LinearLayout, RelativeLayout, HorizontalScrollView and ScrollView
	 * (or their subclasses) get removeAllViews.
	 */
	private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ImageView) {
        	if (((ImageView)view).getDrawable() != null)
        		((ImageView)view).getDrawable().setCallback(null);
        }

        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
        	if (view instanceof LinearLayout 
        			|| view instanceof RelativeLayout
        			|| view instanceof HorizontalScrollView
        			|| view instanceof ScrollView) {
        		((ViewGroup) view).removeAllViews();
        	}
        }
    }
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	clsGlobal.Log("onCreateView clsMyFragment");
    	if (getArguments() != null) {
            bunArgs = getArguments();
        }
    	// Hides the main activity's action bar every time this fragment builds its view.
    	clsGlobal.actMain.getActionBar().hide();
    	return super.onCreateView(inflater, container, savedInstanceState);
    }
    
    public void PutHandleMessage(Object[] obj) {
		PutHandleMessage(obj, 0);
	}

	/**
	 * obj[0] must be a map whose "what", "UpdateType" and "WinId" values parse as integers. A
	 * missing key throws NullPointerException, and a non-numeric value throws
	 * NumberFormatException. Example: what=3, UpdateType=1, WinId=2 gives msg.what 3, arg1 1, arg2
	 * 2. A delay of 0 sends immediately; any other value posts after that many milliseconds.
	 */
	public void PutHandleMessage(Object[] obj, long DelayMilis) {
		if (hHandler != null) {
			@SuppressWarnings("unchecked")
			Map<String, Object> Header=(Map<String, Object>) obj[0];

			Message msg = hHandler.obtainMessage();

			msg.what = Integer.parseInt(Header.get("what").toString());
			msg.arg1 = Integer.parseInt(Header.get("UpdateType").toString());
			msg.arg2 = Integer.parseInt(Header.get("WinId").toString());
			// The payload is optional; a one-element array leaves msg.obj null.
			if (obj.length > 1) {
				msg.obj=obj[1];
			} 
			if (DelayMilis == 0) {
				hHandler.sendMessage(msg);
			} else {
				hHandler.sendMessageDelayed(msg, DelayMilis);
			}
		}
	}
    
	/**
	 * Base handling calls Destroy on a clsDataTable payload and clears msg.obj so the message no
	 * longer references it. An override that never reaches this leaves the table undestroyed.
	 */
	public void HandleMsg(Message msg) {
		if (msg.obj != null && (msg.obj instanceof clsDataTable)) {
			((clsDataTable)msg.obj).Destroy();
		}
		msg.obj = null;
	}

	/**
	 * This and every method below are empty in the base class, so an event a subclass does not
	 * override does nothing.
	 */
	public void OnViewClick(View v) {
		
	}
	
	public void OnActionBarAdd(){
	}
	
	public void OnActionBarDelete() {
		
	}
	
	public void OnActionBarSave() {
		
	}
	
	public void OnActionBarCancel() {
		
	}
	
	public void OnActionBarBack() {
		
	}
	
	public void OnPushRequestViewId1() {
		
	}

	public void OnAutoUpdateDeviceState() {
		
	}
	
	public void OnUpdateUser() {
		
	}
	
	public void OnUpdateTemplate() {
		
	}
	
	public void OnLanguageChanged() {
		
	}
	
	public void OnRetrieveBannerImage() {
		
	}
	
	public void OnUpdateInfraRed() {
		
	}
	
	public void OnUpdateGroupRGBBulb() {
		
	}
	
	public void OnUpdateRGBBulb() {
		
	}

	public void OnUpdateSensor() {
		
	}

	public void OnUpdateMode() {
		
	}

	public void OnActiveModeChanged() {
		
	}
}
