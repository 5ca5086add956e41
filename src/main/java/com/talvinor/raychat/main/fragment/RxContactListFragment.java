/*
 * Shows three child fragments (dial, contact, contacts list) as pages of a ViewPager and keeps a
 * three-button RadioGroup in step with it. onActivityCreated looks up the group, the buttons and
 * the pager, builds the fragment list and hands it to ContactPagerAdapter, whose list order fixes
 * pages 0, 1 and 2. A swipe calls onPageSelected and a tap calls onCheckedChanged. Each one moves
 * the other control, paints the chosen button green and the other two in the default text color,
 * then hides the keyboard. The public getters return a fragment only while it is visible.
 */
package com.talvinor.raychat.main.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.talvinor.raychat.R;

import java.util.ArrayList;

public class RxContactListFragment extends Fragment implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {
	private RxDialFragment rxDialFragment;
	private ArrayList<Fragment> fragments;
	private String currentTabIndex;
	private final String ZERO = "zero";
	private final String ONE = "one";
	private final String TWO = "two";
	private RadioGroup contact_radiogroup;
	private RadioButton radio_dial;
	private RadioButton radio_contact;
	private RadioButton radio_frequent;
	/**
	 * Set in onActivityCreated, so it is null before then.
	 */
	public ViewPager contact_viewpager;
	private RxContactFragment rxContactFragment;
	private int index;
	/**
	 * Set before either listener is registered, which hideSoftKeyboard relies on.
	 */
	protected InputMethodManager inputMethodManager;
	private RxContactsFragment rxContactsFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.rx_item_contact_list_header,
				container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Views are found through the activity, not through the inflated view v, so they must be
		// reachable in the activity's hierarchy when this runs.
		contact_radiogroup = (RadioGroup) getActivity().findViewById(
				R.id.contact_radiogroup);
		contact_viewpager = (ViewPager) getActivity().findViewById(
				R.id.contact_viewpager);
		contact_radiogroup.setOnCheckedChangeListener(this);
		radio_dial = (RadioButton) getActivity().findViewById(R.id.radio_dial);
		radio_contact = (RadioButton) getActivity().findViewById(
				R.id.radio_contact);
		radio_frequent = (RadioButton) getActivity().findViewById(
				R.id.radio_frequent);

		rxDialFragment = new RxDialFragment();
		rxContactFragment = new RxContactFragment();
		rxContactsFragment = new RxContactsFragment();
		// List order is page order: index 0 is dial, 1 is contact and 2 is the contacts list. This
		// matches the cases in both switch statements below.
		fragments = new ArrayList<Fragment>();
		fragments.add(rxDialFragment);
		fragments.add(rxContactFragment);
		fragments.add(rxContactsFragment);

		// The child fragment manager makes the pages belong to this fragment rather than to the
		// activity.
		contact_viewpager.setAdapter(new ContactPagerAdapter(
				getChildFragmentManager(), fragments));
		contact_viewpager.setCurrentItem(0);
		contact_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					contact_radiogroup.check(R.id.radio_dial);
					currentTabIndex = ZERO;
					radio_dial.setTextColor(getActivity().getResources()
							.getColor(R.color.green));
					radio_contact.setTextColor(getActivity().getResources()
							.getColor(R.color.em_main_botton_text_color));
					radio_frequent.setTextColor(getActivity().getResources()
							.getColor(R.color.em_main_botton_text_color));
					break;
				case 1:
					contact_radiogroup.check(R.id.radio_contact);
					currentTabIndex = ONE;
					radio_dial.setTextColor(getActivity().getResources()
							.getColor(R.color.em_main_botton_text_color));
					radio_contact.setTextColor(getActivity().getResources()
							.getColor(R.color.green));
					radio_frequent.setTextColor(getActivity().getResources()
							.getColor(R.color.em_main_botton_text_color));
					break;
				case 2:
					contact_radiogroup.check(R.id.radio_frequent);
					currentTabIndex = TWO;

					radio_dial.setTextColor(getActivity().getResources()
							.getColor(R.color.em_main_botton_text_color));
					radio_contact.setTextColor(getActivity().getResources()
							.getColor(R.color.em_main_botton_text_color));
					radio_frequent.setTextColor(getActivity().getResources()
							.getColor(R.color.green));
					break;
				}
				hideSoftKeyboard();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int index) {

			}
		});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radio_dial:
			currentTabIndex = ZERO;
			contact_viewpager.setCurrentItem(0, false);
			radio_dial.setTextColor(getActivity().getResources().getColor(
					R.color.green));
			radio_contact.setTextColor(getActivity().getResources().getColor(
					R.color.em_main_botton_text_color));
			radio_frequent.setTextColor(getActivity().getResources().getColor(
					R.color.em_main_botton_text_color));
			break;
		case R.id.radio_contact:
			currentTabIndex = ONE;
			contact_viewpager.setCurrentItem(1, false);
			radio_dial.setTextColor(getActivity().getResources().getColor(
					R.color.em_main_botton_text_color));
			radio_contact.setTextColor(getActivity().getResources().getColor(
					R.color.green));
			radio_frequent.setTextColor(getActivity().getResources().getColor(
					R.color.em_main_botton_text_color));
			break;
		case R.id.radio_frequent:
			currentTabIndex = TWO;
			contact_viewpager.setCurrentItem(2, false);
			radio_dial.setTextColor(getActivity().getResources().getColor(
					R.color.em_main_botton_text_color));
			radio_contact.setTextColor(getActivity().getResources().getColor(
					R.color.em_main_botton_text_color));
			radio_frequent.setTextColor(getActivity().getResources().getColor(
					R.color.green));
			break;
		}
		hideSoftKeyboard();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Hides the keyboard only when the window's soft input mode is not exactly
	 * SOFT_INPUT_STATE_HIDDEN and some view has focus, using that view's window token.
	 * HIDE_NOT_ALWAYS leaves a keyboard that was forced open on screen.
	 */
	private void hideSoftKeyboard() {
		if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getActivity().getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(getActivity()
						.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Serves pages straight from the shared fragments list. FragmentPagerAdapter calls getItem
	 * only when its manager holds no fragment for that position yet, so later changes to the list
	 * do not replace pages already created.
	 */
	class ContactPagerAdapter extends FragmentPagerAdapter {

		private ArrayList<Fragment> list;

		public ContactPagerAdapter(FragmentManager fm,
				ArrayList<Fragment> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public Fragment getItem(int index) {
			return list.get(index);
		}

		@Override
		public int getCount() {
			return list.size();
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * True only while the contact fragment exists and Fragment.isVisible holds. This is the
	 * fragment's own visibility, not which page is selected.
	 */
	public boolean isvisibles() {
		if (rxContactFragment != null && rxContactFragment.isVisible()) {
			return true;
		} else
			return false;
	}
	/**
	 * Each getter applies the same visibility test and returns null otherwise, including before
	 * onActivityCreated, so callers must check for null.
	 */
	public RxContactFragment getRxContactFragment() {
		if (rxContactFragment != null && rxContactFragment.isVisible()) {
			return rxContactFragment;
		} else
			return null;
	}
	public RxDialFragment getrxDialFragment() {
		if (rxDialFragment != null && rxDialFragment.isVisible()) {
			return rxDialFragment;
		} else
			return null;
	}
	public RxContactsFragment getRxContactsFragment() {
		if (rxContactsFragment != null && rxContactsFragment.isVisible()) {
			return rxContactsFragment;
		} else
			return null;
	}
}
