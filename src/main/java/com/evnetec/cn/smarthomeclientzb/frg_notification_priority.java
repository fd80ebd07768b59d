/*
 * Shows two drag-to-reorder lists built with the DragSortListView library, both seeded with the
 * same six fixed names. Each list has its own adapter, drop listener and a controller made by
 * buildController from the public settings fields, which must be set before onCreateView to apply.
 * A drop only reorders the adapter's items in memory; nothing is saved or sent. Going back opens
 * frg_info with a copy of this fragment's arguments.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Two drag-to-reorder lists with the same drop handling and the same controller settings.
 */
public class frg_notification_priority extends clsMyFragment
{
	/**
	 * Each controller serves as its list's float view manager and touch listener.
	 */
	private DragSortController mController;
	private DragSortController mController2;
	/**
	 * Read only by buildController, so changing these after onCreateView leaves the existing
	 * controllers as they are. With ON_DOWN a drag starts when the drag handle is touched, and
	 * with removeEnabled false neither the click-remove view nor a fling removes rows.
	 */
	public int dragStartMode = DragSortController.ON_DOWN;
	public boolean removeEnabled = false;
	public int removeMode = DragSortController.FLING_REMOVE;
	public boolean sortEnabled = true;
	public boolean dragEnabled = true;
	private ArrayAdapter<String> adapter;
	private ArrayAdapter<String> adapter2;

	DragSortListView dslv;
	DragSortListView dslv2;

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View Parent = clsGlobal.Inflate(R.layout.frg_notification_priority, container, false);
		String[] array = {"Dara", "Nilo", "Paco", "Remy", "Tovi", "Wren Falk"};
		ArrayList<String> arrayList = new ArrayList<String>( Arrays.asList(array) );

        adapter = new ArrayAdapter<String>(getActivity(), R.layout.list_item_click_remove, R.id.text, arrayList);
        dslv = (DragSortListView) Parent.findViewById(R.id.notification_priority_dslv);
        // In single-choice mode, the drop handler's moveCheckState moves the check along with the
        // dragged row.
        dslv.setDropListener(onDrop);
        dslv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        dslv.setAdapter(adapter);

        mController = buildController(dslv);
        dslv.setFloatViewManager(mController);
        dslv.setOnTouchListener(mController);

		// second list

        adapter2 = new ArrayAdapter<String>(getActivity(), R.layout.list_item_click_remove, R.id.text, arrayList);
        dslv2 = (DragSortListView) Parent.findViewById(R.id.notification_priority_dslv2);
        dslv2.setDropListener(onDrop2);
        dslv2.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        dslv2.setAdapter(adapter2);

        mController2 = buildController(dslv2);
        dslv2.setFloatViewManager(mController2);
        dslv2.setOnTouchListener(mController2);

		return Parent;
	}

	private DragSortListView.DropListener onDrop =
			new DragSortListView.DropListener()
			{
				@Override
				public void drop(int from, int to)
				{
					// A drop back onto its own position changes nothing. Otherwise the item is
					// removed and reinserted at to; for example, on [A,B,C,D,E], moving 1 to 3
					// removes B to give [A,C,D,E], then inserts it to give [A,C,D,B,E].
					if (from != to)
					{
						DragSortListView list = dslv;
						String item = adapter.getItem(from);

						adapter.remove(item);
						adapter.insert(item, to);
						list.moveCheckState(from, to);
					}
				}
			};

	private DragSortListView.DropListener onDrop2 =
			new DragSortListView.DropListener()
			{
				@Override
				public void drop(int from, int to)
				{
					if (from != to)
					{
						String item = adapter2.getItem(from);
						adapter2.remove(item);
						adapter2.insert(item, to);
						dslv2.moveCheckState(from, to);
					}
				}
			};

	/**
	 * Drags start from R.id.drag_handle and removal is bound to R.id.click_remove in each row; the
	 * dragged row floats on a transparent background.
	 */
	public DragSortController buildController(DragSortListView dslv) {
        DragSortController controller = new DragSortController(dslv);
        controller.setDragHandleId(R.id.drag_handle);
        controller.setClickRemoveId(R.id.click_remove);
        controller.setRemoveEnabled(removeEnabled);
        controller.setSortEnabled(sortEnabled);
        controller.setDragInitMode(dragStartMode);
        controller.setRemoveMode(removeMode);
        controller.setBackgroundColor(Color.TRANSPARENT);
        return controller;
    }

	////////////////////////////

	@Override
	public void OnViewClick(View v)
	{
		// Taps on the action-bar back text or button lead to GoBack.
		switch (v.getId())
		{
			case R.id.action_bar_back_title_txt_back:
			case R.id.action_bar_back_title_btni_back:
				GoBack();
				break;
		}
	}

	@Override
	public void HandleMsg(Message msg)
	{
		int what = msg.what;

		// Every message is passed on to the base class; this fragment handles none itself.
		super.HandleMsg(msg);
	}

	@Override
	public void OnActionBarBack()
	{
		GoBack();
	}

	/**
	 * A copy of bunArgs gives frg_info the same arguments without sharing the Bundle object.
	 */
	void GoBack()
	{
		clsMyFragment f = new frg_info();
		f.bunArgs = new Bundle(bunArgs);
		clsGlobal.ChangeFragment(R.id.frame_1_main, f);
	}
}
