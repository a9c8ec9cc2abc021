/*
 * Fills a visible app row with the app's icon, label and package name. The three views are looked
 * up once, and bind lets the base class set the tag and click listener before the views are
 * filled.
 */
package app.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvoza.apkextractor.R;

import model.AppInfo;

/**
 * The visible row (layout_app): icon, label and package name.
 */
public class AppViewHolder extends BaseViewHolder {
	private final ImageView icon;
	private final TextView label;
	private final TextView packageName;
	
	public AppViewHolder(View itemView) {
		super(itemView);
		// Looked up in the constructor so that each later bind call only sets values and never
		// searches the row.
		icon = itemView.findViewById(R.id.icon);
		label = itemView.findViewById(R.id.label);
		packageName = itemView.findViewById(R.id.package_name);
	}
	
	@Override
	public void bind(AppInfo app, View.OnClickListener listener) {
		super.bind(app, listener);
		icon.setImageDrawable(app.icon);
		label.setText(app.label);
		packageName.setText(app.packageName);
	}
}
