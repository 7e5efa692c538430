/*
 * Renders a settings row with a title, a summary, value text and a next flag, each looked up by id
 * in the row's view. Only views present in the layout are touched, because every update is
 * null-checked. Subclasses set the value text and the flag through the setters, and respond to
 * taps by overriding onClick, which does nothing here.
 */
package com.ralmevex.common.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.ViewIds;

/**
 * Base row. Child views are found in onCreateView and again for each bound view, so setters
 * store their state and onBindView applies it again.
 */
public class VrBasePreference extends Preference {

	private TextView titleView;
	private TextView summaryView;
	private TextView valueView;
	private ImageView nextFlagView;

	/**
	 * Null means no value was set; the value view then keeps the visibility its layout gives it.
	 */
	private CharSequence valueText;

	private boolean nextFlagHidden;

	public VrBasePreference(Context context) {
		super(context);
	}

	public VrBasePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VrBasePreference(Context context, AttributeSet attrs,
                            int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public VrBasePreference(Context context, AttributeSet attrs,
                            int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	protected void initViews(View base) {
		this.titleView = base.findViewById(ViewIds.title);
		this.summaryView = base.findViewById(ViewIds.summary);
		this.valueView = base.findViewById(ViewIds.value);
		this.nextFlagView = base.findViewById(ViewIds.next_flag);
	}

	/**
	 * Updates the current view at once if there is one, and keeps the text so the next bind
	 * restores it.
	 */
	protected void setValueText(CharSequence valueText) {
		this.valueText = valueText;
		if (this.valueView != null) {
			this.valueView.setVisibility(View.VISIBLE);
			this.valueView.setText(this.valueText);
		}
	}

	public void hideNextFlag(boolean hidden) {
		this.nextFlagHidden = hidden;
		if (this.nextFlagView != null) {
			this.nextFlagView.setVisibility(hidden ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		initViews(view);
		// Null title or summary is skipped rather than hidden, so the layout default decides what
		// such a view shows.
		if (this.titleView != null && getTitle() != null) {
			this.titleView.setVisibility(View.VISIBLE);
			this.titleView.setText(getTitle());
		}
		if (this.summaryView != null && getSummary() != null) {
			this.summaryView.setVisibility(View.VISIBLE);
			this.summaryView.setText(getSummary());
		}
		if (this.valueView != null && this.valueText != null) {
			this.valueView.setVisibility(View.VISIBLE);
			this.valueView.setText(this.valueText);
		}
		// Unlike the other views, the flag's visibility is set on every bind, in both directions.
		if (this.nextFlagView != null) {
			this.nextFlagView
					.setVisibility(nextFlagHidden ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		View view = super.onCreateView(parent);
		initViews(view);
		return view;
	}

	@Override
	protected void onClick() {
	}
}
