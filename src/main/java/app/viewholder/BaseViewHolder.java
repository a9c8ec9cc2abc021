package app.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import model.AppInfo;

/**
 * The hidden row (layout_base), and the base of the visible one.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
	public BaseViewHolder(View itemView) {
		super(itemView);
	}
	
	// The tag is what AppListAdapter.handleClick hands on to its listener.
	public void bind(AppInfo app, View.OnClickListener listener) {
		itemView.setTag(app);
		itemView.setOnClickListener(listener);
	}
}
