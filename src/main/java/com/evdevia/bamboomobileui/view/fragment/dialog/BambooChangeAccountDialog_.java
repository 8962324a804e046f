package com.evdevia.bamboomobileui.view.fragment.dialog;

import org.androidannotations.api.builder.FragmentBuilder;

/**
 * The account picker as the settings page creates it; it has no beans or views to bind.
 */
public final class BambooChangeAccountDialog_ extends BambooChangeAccountDialog {

	public static FragmentBuilder_ builder() {
		return new FragmentBuilder_();
	}

	public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, BambooChangeAccountDialog> {

		@Override
		public BambooChangeAccountDialog build() {
			BambooChangeAccountDialog_ fragment_ = new BambooChangeAccountDialog_();
			fragment_.setArguments(args);
			return fragment_;
		}
	}

}
