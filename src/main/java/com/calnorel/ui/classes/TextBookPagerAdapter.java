/*
 * Shows each textbook page of a ViewPager as a list, a progress bar, an error text or a prompt
 * panel, with one PagerView entry per page. instantiateItem inflates a fresh page, binds the
 * entry's RecyclerView adapter, hands the view to the entry and calls init. The entry records
 * which state was last requested, even while it has no view, so a page inflated or re-inflated
 * later shows that same state. The prompt panel's button posts a ClassPagerPromptEvent carrying
 * the entry's pos on the default EventBus.
 */
package com.calnorel.ui.classes;

import android.content.Context;
import android.support.text.emoji.widget.EmojiAppCompatTextView;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnorel.R;
import com.calnorel.events.ClassPagerPromptEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Class used as adapter in paging for textbooks
 */
public class TextBookPagerAdapter extends PagerAdapter {
	private final static String TAG = TextBookPagerAdapter.class.getSimpleName();
	/**
	 * Held by reference, so getCount and every position lookup read the caller's current list.
	 */
	private List<PagerView> viewList;
	private final Context context;

	/**
	 * View structure to save the recycler view along with variable to indicate
	 * whether it is currently displaying search result
	 */
	public static class PagerView {
		private String title;
		private View view;
		private RecyclerView mRecyclerView;
		private String query;
		private String message;
		/**
		 * False means the progress bar is due. Every show call sets it to true, even one made
		 * before a view exists.
		 */
		private boolean showingResults;
		private RecyclerView.Adapter<?> recycAdapter;
		private CharSequence emojiChrSeq;
		/**
		 * A non-null value selects the prompt panel over the list and error text.
		 */
		private String description;
		private String btnString;
		/**
		 * Sent in the ClassPagerPromptEvent when the prompt button is clicked.
		 */
		private int pos;

		/**
		 * Starts with empty query and message, no view and no adapter, so the first init shows the
		 * progress bar.
		 */
		PagerView(String title) {
			this.title = title;
			this.query = "";
			this.message = "";
			this.showingResults = false;
			this.view = null;
			this.recycAdapter = null;
		}

		/**
		 * instantiateItem calls this each time the page is inflated, replacing the earlier view
		 * and its RecyclerView lookup.
		 */
		public void setView(View v) {
			view = v;
			mRecyclerView = (RecyclerView) view.findViewById(R.id.recycleview);
		}

		public View getView() {
			return view;
		}

		public void setQuery(String query) {
			this.query = query;
		}

		public String getQuery() {
			return this.query;
		}

		public void setAdapter(RecyclerView.Adapter<?> adp) {
			this.recycAdapter = adp;
		}

		public RecyclerView.Adapter<?> getAdapter() {
			return this.recycAdapter;
		}

		/**
		 * With no view yet this only resets state, so the next init shows the progress bar.
		 */
		void showProgressBar() {
			if (view != null) {
				ProgressBar pb = (ProgressBar) view.findViewById(R.id.progressBar);
				pb.setVisibility(View.VISIBLE);
				mRecyclerView = (RecyclerView) view.findViewById(R.id.recycleview);
				mRecyclerView.setVisibility(View.GONE);
				TextView tvErrorMessage = (TextView) view.findViewById(R.id.errorMessage);
				tvErrorMessage.setVisibility(View.GONE);
				view.findViewById(R.id.empty_display_lay).setVisibility(View.GONE);
			}
			// Clearing description drops any pending prompt, so the next results call shows the
			// list or error text instead.
			description = null;
			showingResults = false;
		}

		void showResultsOrPromptOrErrorMsg(String message) {
			this.message = message;
			this.description = null;
			showResultsOrPromptOrErrorMsg();
		}

		/**
		 * The title is stored in message, which the prompt panel shows as its heading.
		 */
		void showResultsOrPromptOrErrorMsg(CharSequence emojiChrSeq, String title, String description, String btnString, int pos) {
			this.message = title;
			this.emojiChrSeq = emojiChrSeq;
			this.description = description;
			this.btnString = btnString;
			this.pos = pos;
			showResultsOrPromptOrErrorMsg();
		}

		/**
		 * Chooses between two layouts. A non-null description selects the prompt panel. Otherwise
		 * the list is shown, or, when it is empty, the error text. showProgressBar() and the
		 * one-argument overload clear description, so later results or errors replace the prompt.
		 */
		void showResultsOrPromptOrErrorMsg() {
			if (view != null) {

				if (description == null) {

					ProgressBar pb = (ProgressBar) view.findViewById(R.id.progressBar);
					pb.setVisibility(View.GONE);
					view.findViewById(R.id.empty_display_lay).setVisibility(View.GONE);

					// A null or empty adapter falls through to the error text. If no message was
					// ever given, that text is empty, since message starts as "".
					if (recycAdapter != null && recycAdapter.getItemCount() != 0) {
						RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.recycleview);
						mRecyclerView.setVisibility(View.VISIBLE);

						TextView tvErrorMessage = (TextView) view.findViewById(R.id.errorMessage);
						tvErrorMessage.setVisibility(View.GONE);

					} else {
						RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.recycleview);
						mRecyclerView.setVisibility(View.GONE);

						TextView tvErrorMessage = (TextView) view.findViewById(R.id.errorMessage);
						tvErrorMessage.setText(message);
						tvErrorMessage.setVisibility(View.VISIBLE);

					}
				} else {
					ProgressBar pb = (ProgressBar) view.findViewById(R.id.progressBar);
					pb.setVisibility(View.GONE);

					RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.recycleview);
					mRecyclerView.setVisibility(View.GONE);
					TextView tvErrorMessage = (TextView) view.findViewById(R.id.errorMessage);
					tvErrorMessage.setVisibility(View.GONE);
					
					
					RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.empty_display_lay);

					EmojiAppCompatTextView emoji_icon = (EmojiAppCompatTextView) relativeLayout.findViewById(R.id.emoji_icon);
					emoji_icon.setText(emojiChrSeq);

					TextView title_tvw_blue = (TextView) relativeLayout.findViewById(R.id.title_tvw_blue);
					title_tvw_blue.setText(message);

					TextView description_tvw = (TextView) relativeLayout.findViewById(R.id.description_tvw);
					description_tvw.setText(description);

					Button actionPromptBtn = (Button) relativeLayout.findViewById(R.id.action_btn);
					actionPromptBtn.setText(btnString);
					// A new listener is set on each call. It reads the entry's pos field at click
					// time, so the latest pos is posted.
					actionPromptBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							EventBus.getDefault().post(new ClassPagerPromptEvent(pos));
						}
					});

					relativeLayout.setVisibility(View.VISIBLE);

				}
			}
			// Set even without a view, so init replays the last message or prompt once the page is
			// inflated.
			showingResults = true;
		}

		/**
		 * Must follow setView. The show methods do nothing to the screen while the view is null.
		 */
		public void init() {
			if (showingResults) {
				showResultsOrPromptOrErrorMsg();
			} else {
				showProgressBar();
			}
		}

		boolean isShowingSearchResults() {
			return showingResults;
		}

	}

	@Override
	public CharSequence getPageTitle(int position) {
		// A null entry in the list gets "?" as its title.
		PagerView pv = viewList.get(position);
		return pv != null ? pv.title : "?";
	}

	TextBookPagerAdapter(Context context, List<PagerView> viewList) {
		this.context = context;
		this.viewList = viewList;
	}

	@Override
	public int getCount() {
		return viewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity works because instantiateItem returns the inflated view itself as the page key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent; the container gets it through the explicit addView below.
		View recycView = inflater.inflate(R.layout.viewpage_class_recyc, null);
		// The adapter may still be null here. The page then shows the error text once results are
		// requested.
		RecyclerView.Adapter<?> srAdapter = viewList.get(position).getAdapter();
		RecyclerView mRecyclerView = (RecyclerView) recycView.findViewById(R.id.recycleview);
		mRecyclerView.setAdapter(srAdapter);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
		linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
		linearLayoutManager.scrollToPosition(0);
		mRecyclerView.setLayoutManager(linearLayoutManager);
		// Without an item animator, list updates appear without change animations.
		mRecyclerView.setItemAnimator(null);

		// Starts visible. init then hides it for the progress, error or prompt states.
		mRecyclerView.setVisibility(View.VISIBLE);
		container.addView(recycView);

		// setView has to run before init, or init's show calls would find no view and leave the
		// page untouched.
		viewList.get(position).setView(recycView);
		viewList.get(position).init();
		return recycView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only detaches the view. The PagerView keeps its reference until the next instantiateItem
		// replaces it.
		container.removeView((View) object);

	}
}
