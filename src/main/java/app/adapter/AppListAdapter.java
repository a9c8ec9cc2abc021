/*
 * Shows AppInfo entries in a RecyclerView and reports taps on them to a listener. Visible entries
 * get the app layout and hidden ones the base layout, chosen by view type. updateItems swaps in a
 * new list, while filter flips each entry's visible flag in place. Both diff against the old state
 * before replacing apps, then dispatch the changes to this adapter.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import model.AppInfo;
import app.viewholder.AppViewHolder;
import app.viewholder.BaseViewHolder;

import com.zenvoza.apkextractor.R;

import java.util.ArrayList;
import java.util.Objects;

public class AppListAdapter extends RecyclerView.Adapter {
	private final OnAppClickListener listener;
	private ArrayList<AppInfo> apps;
	private final View.OnClickListener clickListener;
	
	public AppListAdapter(OnAppClickListener listener) {
		this.listener = listener;
		this.apps = new ArrayList<>();
		// One shared click handler is passed to every holder in bindItem.
		this.clickListener = this::handleClick;
	}
	
	private void handleClick(View view) {
		if (listener == null) return;
		// The clicked view's tag must be an AppInfo; any other tag, including null, is ignored.
		Object object = view.getTag();
		if (object instanceof AppInfo) {
			listener.onAppClick((AppInfo) object);
		}
	}
	
	public void bindItem(BaseViewHolder viewHolder, int position) {
		viewHolder.bind(apps.get(position), clickListener);
	}
	
	@Override
	public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Type 1 marks a visible entry; any other type gets the base layout.
		if (viewType == 1) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_app, parent, false);
			return new AppViewHolder(view);
		}
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_base, parent, false);
		return new BaseViewHolder(view);
	}
	
	public void updateItems(ArrayList<AppInfo> newApps) {
		// The callback reads apps as the old list, so the diff is computed before apps is
		// reassigned. Same item means the same packageName, and same contents means equals.
		DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {
			@Override
			public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
				return Objects.equals(apps.get(oldItemPosition), newApps.get(newItemPosition));
			}
			
			@Override
			public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
				return Objects.equals(apps.get(oldItemPosition).packageName, newApps.get(newItemPosition).packageName);
			}
			
			@Override
			public int getNewListSize() {
				return newApps.size();
			}
			
			@Override
			public int getOldListSize() {
				return apps.size();
			}
		});
		apps = newApps;
		diffResult.dispatchUpdatesTo(this);
	}
	
	@Override
	public int getItemCount() {
		return apps.size();
	}
	
	@Override
	public int getItemViewType(int position) {
		return apps.get(position).visible ? 1 : 2;
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItem((BaseViewHolder) holder, position);
	}
	
	public void filter(String search) {
		// This is a shallow copy. It is a new list holding the same AppInfo objects, whose visible
		// flag is changed below, so the flags from before the change are kept for the diff.
		final ArrayList<AppInfo> previousApps = new ArrayList<>(apps);
		// Each flag is saved before the loops below overwrite it, because the diff needs both
		// states of the same objects.
		final boolean[] wasVisible = new boolean[apps.size()];
		for (int i = 0; i < wasVisible.length; i++) {
			wasVisible[i] = apps.get(i).visible;
		}
		if (search == null) {
			for (AppInfo app : apps) {
				app.visible = true;
			}
		} else {
			for (AppInfo app : apps) {
				// The match is a case-insensitive substring test: an entry labelled Camera,
				// searched with cam, stays visible.
				app.visible = app.label.toLowerCase().contains(search.toLowerCase());
			}
		}
		DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {
			@Override
			public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
				return Objects.equals(apps.get(oldItemPosition), previousApps.get(newItemPosition));
			}
			
			@Override
			public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
				boolean sameId = Objects.equals(apps.get(oldItemPosition).packageName, previousApps.get(newItemPosition).packageName);
				// An entry whose visibility flipped counts as a different item, so DiffUtil
				// removes and reinserts it, and the row is recreated with the view type for its
				// new state.
				boolean sameVisibility = wasVisible[oldItemPosition] == previousApps.get(newItemPosition).visible;
				return sameId && sameVisibility;
			}
			
			@Override
			public int getNewListSize() {
				return previousApps.size();
			}
			
			@Override
			public int getOldListSize() {
				return apps.size();
			}
		});
		apps = previousApps;
		diffResult.dispatchUpdatesTo(this);
	}
	
	public interface OnAppClickListener {
		void onAppClick(AppInfo appInfo);
	}
}
