/*
 * Builds a card action dialog from its arguments: the term's text and optional thumbnail, plus
 * buttons that report edit, remove, hide or unhide for the card position to the target fragment.
 * The editable flag decides whether the negative slot means edit or cancel and whether a remove
 * button exists, and the mastered flag picks between hide and unhide. Callbacks reach only a
 * target fragment implementing EditCardDialogCallback.
 */
package com.calnorel.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calnorel.R;
import com.calnorel.util.ImageUtils;
import com.calnorel.util.StringUtils;

/**
 * Dialog to edit/remove/(unhide) a card
 */
public class EditCardDialogFragment extends SbDialogFragment {
  /**
   * Card index handed back in every callback; it is 0 if arguments exist without POSITION, since
   * Bundle.getInt defaults to 0.
   */
  private int position = -1;
  private boolean mastered = false;
  private boolean editable = false;

  private String term = "";
  private String termUrl = "";

  public interface EditCardDialogCallback {
    void onEditCard(int position);
    void onRemoveCard(int position);
    void onUnhideCard(int position);
    void onHideCard(int position);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRetainInstance(true);

    Bundle bundle = getArguments();
    if (bundle != null) {
      position = bundle.getInt("POSITION");
      mastered = bundle.getBoolean("MASTERED", false);
      editable = bundle.getBoolean("EDITABLE", false);

      term = bundle.getString("TERM_TEXT");
      termUrl = bundle.getString("TERM_URL");
    } else {
      // With no arguments the card is neither editable nor mastered, so only Cancel and Hide
      // appear, shown over this placeholder text.
      term = getString(R.string.term_first);
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    LayoutInflater factory = getActivity().getLayoutInflater();
    View view = factory.inflate(R.layout.dialog_edit_card, null);

    ImageView imageView = (ImageView) view.findViewById(R.id.imageview_term);
    TextView textView = (TextView) view.findViewById(R.id.textview_term);

    // Without an image URL the image view is removed from the layout; otherwise the thumbnail form
    // of the URL is loaded into it asynchronously.
    if(StringUtils.isNullOrEmpty(termUrl)) {
      imageView.setVisibility(View.GONE);
    } else {
      ImageLoader.getInstance().displayImage(ImageUtils.getThumbnailUrl(termUrl), imageView);
    }

    // An empty term gets placeholder text only when there is no image; an image-only card shows
    // the picture with blank text.
    if (StringUtils.isNullOrEmpty(term)) {
      if (imageView.getVisibility() == View.GONE) {
        term  = getString(R.string.term_first);
      } else {
        term = "";
      }
    }

    // The term is rendered as HTML, so markup in it appears as formatting.
    textView.setText(Html.fromHtml(term));

    builder.setView(view);

    // For non-user created cards, primary action is Cancel
    if(editable) {
      builder.setNegativeButton(getString(R.string.deckpage_edit_menu), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          Fragment targetFragment = getTargetFragment();
          if (targetFragment instanceof EditCardDialogCallback) {
            ((EditCardDialogCallback) targetFragment).onEditCard(position);
          }
        }
      });
    } else {
      builder.setNegativeButton(getString(R.string.cancel), null);
    }

    // String varies by whether or not we are editing mastered status
    String ctaUnhide;
    if (mastered) {
      ctaUnhide = getString(R.string.unhide);
    }
    else {
      ctaUnhide = getString(R.string.hide);
    }
    // The neutral button toggles the mastered state: a mastered card offers unhide, any other card
    // offers hide.
    builder.setNeutralButton(ctaUnhide, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        Fragment targetFragment = getTargetFragment();
        if (targetFragment instanceof EditCardDialogCallback) {
          if (mastered) {
            ((EditCardDialogCallback) targetFragment).onUnhideCard(position);
          } else {
            ((EditCardDialogCallback) targetFragment).onHideCard(position);
          }
        }
      }
    });

    // Removal is offered only for editable cards, in the positive slot.
    if(editable) {
      builder.setPositiveButton(getString(R.string.remove_this), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          Fragment targetFragment = getTargetFragment();
          if (targetFragment instanceof EditCardDialogCallback) {
            ((EditCardDialogCallback) targetFragment).onRemoveCard(position);
          }
        }
      });
    }

    return builder.create();
  }
}
