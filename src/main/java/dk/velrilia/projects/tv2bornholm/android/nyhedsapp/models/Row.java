package dk.velrilia.projects.tv2bornholm.android.nyhedsapp.models;

import android.view.View;

/**
 * One row of a list: its own view, and whether it can be tapped.
 */
public class Row {
	private boolean clickable;
	private View view;

	public boolean isClickable() {
		return clickable;
	}

	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}
}
