package com.ralneza.waller.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.ralneza.waller.R;
import com.ralneza.waller.adapter.FingerEffectGroupAdapter;
import com.ralneza.waller.bean.EffectStroeInfo;
import com.ralneza.waller.bean.FingerEffectGroupInfo;
import com.ralneza.waller.database.EffectResDao2;
import com.ralneza.waller.database.EffectResDao3;
import com.ralneza.waller.database.ShopResDao;
import com.ralneza.waller.utils.ScreenUtils;

import java.util.ArrayList;

/**
 * 手势特效选择框: the touch effects on the device, the built-in group first and then one group per
 * downloaded touch-effect package, four icons a row. A tap on an icon applies and saves that
 * effect (FingerEffectIconAdapter). The close button goes to the listener's onCloseClicked; the
 * listener's onDismissed runs whenever the dialog goes away.
 */
public class FingerEffectDialogFragment extends DialogFragment {

	/** Shop and effect category of touch effects. */
	private static final int TOUCH_CATEGORY = 2;
	private static final int COLUMNS = 4;

	private FingerEffectListener listener;

	public static interface FingerEffectListener {
		public void onDismissed();

		public void onCloseClicked();
	}

	public static FingerEffectDialogFragment newInstance() {
		return new FingerEffectDialogFragment();
	}

	public void setListener(FingerEffectListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Activity activity = getActivity();
		Dialog dialog = new Dialog(activity, R.style.TransparentDialog);
		View view = activity.getLayoutInflater().inflate(R.layout.dialog_fragment_finger_effect, null);
		dialog.setContentView(view);

		ArrayList<FingerEffectGroupInfo> groups = loadGroups(activity);
		ListView groupList = (ListView) view.findViewById(R.id.finger_effect_groups);
		if (groups.isEmpty()) {
			groupList.setVisibility(View.GONE);
			view.findViewById(R.id.finger_effect_empty).setVisibility(View.VISIBLE);
		} else {
			// Each row pads 8 dp on both sides and the grid leaves 4 dp between icons.
			float density = activity.getResources().getDisplayMetrics().density;
			int rowWidth = ScreenUtils.getScreenSize(activity).x - (int) (16 * density);
			int iconSize = (rowWidth - (int) ((COLUMNS - 1) * 4 * density)) / COLUMNS;
			groupList.setAdapter(new FingerEffectGroupAdapter(activity, groups, iconSize));
		}
		view.findViewById(R.id.finger_effect_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCloseClicked();
				} else {
					dismiss();
				}
			}
		});

		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.BOTTOM;
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().setWindowAnimations(R.style.DialogWindowAnim);
		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (listener != null) {
			listener.onDismissed();
		}
	}

	/**
	 * Groups that hold at least one effect: built-in effects, then the downloaded packages in
	 * their shop order.
	 */
	private ArrayList<FingerEffectGroupInfo> loadGroups(Activity activity) {
		ArrayList<FingerEffectGroupInfo> groups = new ArrayList<FingerEffectGroupInfo>();
		addGroup(groups, EffectResDao2.getInstance(activity).getGroupInfo("" + TOUCH_CATEGORY));
		ArrayList<EffectStroeInfo> stores = ShopResDao.getInstance(activity)
				.queryDownloadedByCategory(TOUCH_CATEGORY);
		if (stores != null) {
			for (EffectStroeInfo store : stores) {
				addGroup(groups, EffectResDao3.getInstance(activity).getGroupInfo(store.apkname));
			}
		}
		return groups;
	}

	private void addGroup(ArrayList<FingerEffectGroupInfo> groups, FingerEffectGroupInfo group) {
		if (group != null && group.effectInfo != null && !group.effectInfo.isEmpty()) {
			if (group.groupName == null) {
				group.groupName = "";
			}
			groups.add(group);
		}
	}
}
