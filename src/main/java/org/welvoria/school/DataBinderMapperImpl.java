/*
 * Turns an inflated layout's root view into the matching binding object, and answers the reverse
 * lookups the data binding runtime asks of a mapper. A resource layout id is first mapped to a
 * small local code through a sparse table, and the code picks a switch branch. The root view's tag
 * must then equal the expected string before the binding is built, and unknown layouts yield null.
 * Two lazily loaded nested tables turn tag strings back into layout ids and property ids into
 * names. The dependency list adds the base adapters mapper to the search.
 */
package org.welvoria.school;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.welvoria.school.databinding.DialogFileTypeBindingImpl;
import org.welvoria.school.databinding.DialogRatingBindingImpl;
import org.welvoria.school.databinding.FragmentBottomPayDialogBindingImpl;
import org.welvoria.school.databinding.FragmentCommentsBindingImpl;
import org.welvoria.school.databinding.FragmentDiscussionBindingImpl;
import org.welvoria.school.databinding.FragmentFeedbackBindingImpl;
import org.welvoria.school.databinding.FragmentReceiptCartBindingImpl;
import org.welvoria.school.databinding.FragmentRepliesBindingImpl;
import org.welvoria.school.databinding.FragmentShoppingCartBindingImpl;
import org.welvoria.school.databinding.FragmentSurveyBindingImpl;
import org.welvoria.school.databinding.FrgBtmDlgBuyScoreBindingImpl;
import org.welvoria.school.databinding.FrgFactorsListBindingImpl;
import org.welvoria.school.databinding.ItemCommentBindingImpl;
import org.welvoria.school.databinding.ItemCommentReplyBindingImpl;
import org.welvoria.school.databinding.ItemFeedbackFileBindingImpl;
import org.welvoria.school.databinding.ItemMessageReceiveBindingImpl;
import org.welvoria.school.databinding.ItemMessageSendBindingImpl;
import org.welvoria.school.databinding.ItemSurveyAnswerBindingImpl;
import org.welvoria.school.databinding.PartialReplyCommentBindingImpl;
import org.welvoria.school.databinding.PartialReplyMessageBindingImpl;
import org.welvoria.school.databinding.RowFactorInfoItemBindingImpl;
import org.welvoria.school.databinding.RowFactorListBindingImpl;
import org.welvoria.school.databinding.RowReceiptCartListBindingImpl;
import org.welvoria.school.databinding.RowShoppingListBindingImpl;

/**
 * Each layout this mapper serves appears in four places that must agree: a local code constant, an
 * entry in the layout lookup, a switch branch with its tag string, and an entry in the
 * tag-to-layout table.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local codes run from 1 to 24 with no gaps. 0 is left unused because the sparse lookup returns
   * 0 for a missing key, and getDataBinder treats anything not above 0 as a layout it does not
   * know.
   */
  private static final int LAYOUT_DIALOGFILETYPE = 1;

  private static final int LAYOUT_DIALOGRATING = 2;

  private static final int LAYOUT_FRAGMENTBOTTOMPAYDIALOG = 3;

  private static final int LAYOUT_FRAGMENTCOMMENTS = 4;

  private static final int LAYOUT_FRAGMENTDISCUSSION = 5;

  private static final int LAYOUT_FRAGMENTFEEDBACK = 6;

  private static final int LAYOUT_FRAGMENTRECEIPTCART = 7;

  private static final int LAYOUT_FRAGMENTREPLIES = 8;

  private static final int LAYOUT_FRAGMENTSHOPPINGCART = 9;

  private static final int LAYOUT_FRAGMENTSURVEY = 10;

  private static final int LAYOUT_FRGBTMDLGBUYSCORE = 11;

  private static final int LAYOUT_FRGFACTORSLIST = 12;

  private static final int LAYOUT_ITEMCOMMENT = 13;

  private static final int LAYOUT_ITEMCOMMENTREPLY = 14;

  private static final int LAYOUT_ITEMFEEDBACKFILE = 15;

  private static final int LAYOUT_ITEMMESSAGERECEIVE = 16;

  private static final int LAYOUT_ITEMMESSAGESEND = 17;

  private static final int LAYOUT_ITEMSURVEYANSWER = 18;

  private static final int LAYOUT_PARTIALREPLYCOMMENT = 19;

  private static final int LAYOUT_PARTIALREPLYMESSAGE = 20;

  private static final int LAYOUT_ROWFACTORINFOITEM = 21;

  private static final int LAYOUT_ROWFACTORLIST = 22;

  private static final int LAYOUT_ROWRECEIPTCARTLIST = 23;

  private static final int LAYOUT_ROWSHOPPINGLIST = 24;

  /**
   * Maps each resource layout id to its local code, and is sized for the 24 entries put in below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(24);

  static {
    // Filled once when the class is first loaded, before any lookup can run, so getDataBinder
    // never reads a partly filled table.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_file_type, LAYOUT_DIALOGFILETYPE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_rating, LAYOUT_DIALOGRATING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_bottom_pay_dialog, LAYOUT_FRAGMENTBOTTOMPAYDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_comments, LAYOUT_FRAGMENTCOMMENTS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_discussion, LAYOUT_FRAGMENTDISCUSSION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_feedback, LAYOUT_FRAGMENTFEEDBACK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_receipt_cart, LAYOUT_FRAGMENTRECEIPTCART);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_replies, LAYOUT_FRAGMENTREPLIES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_shopping_cart, LAYOUT_FRAGMENTSHOPPINGCART);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_survey, LAYOUT_FRAGMENTSURVEY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.frg_btm_dlg_buy_score, LAYOUT_FRGBTMDLGBUYSCORE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.frg_factors_list, LAYOUT_FRGFACTORSLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_comment, LAYOUT_ITEMCOMMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_comment_reply, LAYOUT_ITEMCOMMENTREPLY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_feedback_file, LAYOUT_ITEMFEEDBACKFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_message_receive, LAYOUT_ITEMMESSAGERECEIVE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_message_send, LAYOUT_ITEMMESSAGESEND);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_survey_answer, LAYOUT_ITEMSURVEYANSWER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.partial_reply_comment, LAYOUT_PARTIALREPLYCOMMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.partial_reply_message, LAYOUT_PARTIALREPLYMESSAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_factor_info_item, LAYOUT_ROWFACTORINFOITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_factor_list, LAYOUT_ROWFACTORLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_receipt_cart_list, LAYOUT_ROWRECEIPTCARTLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_shopping_list, LAYOUT_ROWSHOPPINGLIST);
  }

  /**
   * Builds the binding for a single root view. The view's tag is what ties it to a layout, so a
   * view passed with a layout id other than its own fails the tag comparison and throws instead of
   * being bound to the wrong fields.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: R.layout.item_comment yields 13, which selects the LAYOUT_ITEMCOMMENT branch. An id
    // not in the table yields 0, skips the whole block and reaches the null return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only after the layout is known to belong here, so views from layouts
      // outside this table are never required to carry a tag for this mapper.
      final Object tag = view.getTag();
      // A known layout with an untagged root is treated as an error and throws, rather than
      // falling through to the null result used for unknown layouts.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each branch compares the tag with equals on a constant string, so a tag that is not a
      // String simply fails the match and reaches that branch's IllegalArgumentException.
      switch(localizedLayoutId) {
        case  LAYOUT_DIALOGFILETYPE: {
          if ("layout/dialog_file_type_0".equals(tag)) {
            return new DialogFileTypeBindingImpl(component, view);
          }
          // Reached when the layout id is known but the tag differs, for example a tag belonging
          // to another layout. The message names the expected layout and the tag received.
          throw new IllegalArgumentException("The tag for dialog_file_type is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGRATING: {
          if ("layout/dialog_rating_0".equals(tag)) {
            return new DialogRatingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_rating is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTBOTTOMPAYDIALOG: {
          if ("layout/fragment_bottom_pay_dialog_0".equals(tag)) {
            return new FragmentBottomPayDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_bottom_pay_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCOMMENTS: {
          if ("layout/fragment_comments_0".equals(tag)) {
            return new FragmentCommentsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_comments is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTDISCUSSION: {
          if ("layout/fragment_discussion_0".equals(tag)) {
            return new FragmentDiscussionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_discussion is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTFEEDBACK: {
          if ("layout/fragment_feedback_0".equals(tag)) {
            return new FragmentFeedbackBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_feedback is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTRECEIPTCART: {
          if ("layout/fragment_receipt_cart_0".equals(tag)) {
            return new FragmentReceiptCartBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_receipt_cart is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTREPLIES: {
          if ("layout/fragment_replies_0".equals(tag)) {
            return new FragmentRepliesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_replies is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSHOPPINGCART: {
          if ("layout/fragment_shopping_cart_0".equals(tag)) {
            return new FragmentShoppingCartBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_shopping_cart is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSURVEY: {
          if ("layout/fragment_survey_0".equals(tag)) {
            return new FragmentSurveyBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_survey is invalid. Received: " + tag);
        }
        case  LAYOUT_FRGBTMDLGBUYSCORE: {
          if ("layout/frg_btm_dlg_buy_score_0".equals(tag)) {
            return new FrgBtmDlgBuyScoreBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for frg_btm_dlg_buy_score is invalid. Received: " + tag);
        }
        case  LAYOUT_FRGFACTORSLIST: {
          if ("layout/frg_factors_list_0".equals(tag)) {
            return new FrgFactorsListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for frg_factors_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCOMMENT: {
          if ("layout/item_comment_0".equals(tag)) {
            return new ItemCommentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_comment is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCOMMENTREPLY: {
          if ("layout/item_comment_reply_0".equals(tag)) {
            return new ItemCommentReplyBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_comment_reply is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMFEEDBACKFILE: {
          if ("layout/item_feedback_file_0".equals(tag)) {
            return new ItemFeedbackFileBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_feedback_file is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMMESSAGERECEIVE: {
          if ("layout/item_message_receive_0".equals(tag)) {
            return new ItemMessageReceiveBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_message_receive is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMMESSAGESEND: {
          if ("layout/item_message_send_0".equals(tag)) {
            return new ItemMessageSendBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_message_send is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSURVEYANSWER: {
          if ("layout/item_survey_answer_0".equals(tag)) {
            return new ItemSurveyAnswerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_survey_answer is invalid. Received: " + tag);
        }
        case  LAYOUT_PARTIALREPLYCOMMENT: {
          if ("layout/partial_reply_comment_0".equals(tag)) {
            return new PartialReplyCommentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for partial_reply_comment is invalid. Received: " + tag);
        }
        case  LAYOUT_PARTIALREPLYMESSAGE: {
          if ("layout/partial_reply_message_0".equals(tag)) {
            return new PartialReplyMessageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for partial_reply_message is invalid. Received: " + tag);
        }
        case  LAYOUT_ROWFACTORINFOITEM: {
          if ("layout/row_factor_info_item_0".equals(tag)) {
            return new RowFactorInfoItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_factor_info_item is invalid. Received: " + tag);
        }
        case  LAYOUT_ROWFACTORLIST: {
          if ("layout/row_factor_list_0".equals(tag)) {
            return new RowFactorListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_factor_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ROWRECEIPTCARTLIST: {
          if ("layout/row_receipt_cart_list_0".equals(tag)) {
            return new RowReceiptCartListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_receipt_cart_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ROWSHOPPINGLIST: {
          if ("layout/row_shopping_list_0".equals(tag)) {
            return new RowShoppingListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_shopping_list is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id is not one of the 24 layouts in the table, since every
    // branch above either returns or throws. Null signals that this mapper has no binding for it.
    return null;
  }

  /**
   * Multi-root variant, for bindings that span several views. No switch branch exists here, so
   * even a known layout produces null after its tag check, and only the first view's tag is
   * inspected.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Null or empty arrays return null before any lookup, so views[0] below is never read from an
    // empty array.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag check runs only for layouts in the lookup table and throws on a missing tag. Its
      // value is not compared, and control then falls to the null return.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Reverse of the tag check in getDataBinder: given a root tag such as "layout/item_comment_0",
   * it returns R.layout.item_comment.
   */
  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0 at once, without loading the nested table. Unknown tags also give 0,
    // the same not-found value getDataBinder relies on.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The Integer is unboxed only after the null check, so a missing key cannot cause a
    // NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Returns the property name for an id from BR; for example, 13 gives "message". Ids outside 0 to
   * 34 give null because SparseArray.get returns null for missing keys.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Lists other mappers to consult besides this one. The base adapters mapper from the data
   * binding library is the only entry, so the list is created with capacity 1.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // A new instance is created on every call rather than a shared one being kept.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Kept in its own nested class so its table is built only when convertBrIdToString first reads
   * it, not when the outer mapper loads.
   */
  private static class InnerBrLookup {
    /**
     * Sized for 35 entries, ids 0 through 34, each paired with the same name as its constant in
     * BR.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(35);

    static {
      // Key 0 is the _all id, so a name lookup for the catch-all notification id returns "_all"
      // like any other property.
      sKeys.put(0, "_all");
      sKeys.put(1, "allowClose");
      sKeys.put(2, "attachEnable");
      sKeys.put(3, "checkedImage");
      sKeys.put(4, "coinCount");
      sKeys.put(5, "coinName");
      sKeys.put(6, "comment");
      sKeys.put(7, "cost");
      sKeys.put(8, "factor");
      sKeys.put(9, "factorsAdapter");
      sKeys.put(10, "file");
      sKeys.put(11, "fileEnable");
      sKeys.put(12, "loading");
      sKeys.put(13, "message");
      sKeys.put(14, "pbLoading");
      sKeys.put(15, "percentage");
      sKeys.put(16, "photoEnable");
      sKeys.put(17, "price");
      sKeys.put(18, "product");
      sKeys.put(19, "questionTitle");
      sKeys.put(20, "radioButton");
      sKeys.put(21, "receiptCartAdapter");
      sKeys.put(22, "reply");
      sKeys.put(23, "ribbonColor");
      sKeys.put(24, "scorePayEnable");
      sKeys.put(25, "score_name");
      sKeys.put(26, "score_to_pay");
      sKeys.put(27, "sending");
      sKeys.put(28, "shoppingAdapter");
      sKeys.put(29, "survey");
      sKeys.put(30, "tile");
      sKeys.put(31, "tileData");
      sKeys.put(32, "total_score_to_money");
      sKeys.put(33, "videoEnable");
      sKeys.put(34, "voiceEnable");
    }
  }

  /**
   * Also a nested holder, built on the first call to getLayoutId with a non-null tag.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(24);

    static {
      // Each key is exactly the string getDataBinder compares against for that layout. Changing
      // one side without the other makes getLayoutId and getDataBinder disagree.
      sKeys.put("layout/dialog_file_type_0", R.layout.dialog_file_type);
      sKeys.put("layout/dialog_rating_0", R.layout.dialog_rating);
      sKeys.put("layout/fragment_bottom_pay_dialog_0", R.layout.fragment_bottom_pay_dialog);
      sKeys.put("layout/fragment_comments_0", R.layout.fragment_comments);
      sKeys.put("layout/fragment_discussion_0", R.layout.fragment_discussion);
      sKeys.put("layout/fragment_feedback_0", R.layout.fragment_feedback);
      sKeys.put("layout/fragment_receipt_cart_0", R.layout.fragment_receipt_cart);
      sKeys.put("layout/fragment_replies_0", R.layout.fragment_replies);
      sKeys.put("layout/fragment_shopping_cart_0", R.layout.fragment_shopping_cart);
      sKeys.put("layout/fragment_survey_0", R.layout.fragment_survey);
      sKeys.put("layout/frg_btm_dlg_buy_score_0", R.layout.frg_btm_dlg_buy_score);
      sKeys.put("layout/frg_factors_list_0", R.layout.frg_factors_list);
      sKeys.put("layout/item_comment_0", R.layout.item_comment);
      sKeys.put("layout/item_comment_reply_0", R.layout.item_comment_reply);
      sKeys.put("layout/item_feedback_file_0", R.layout.item_feedback_file);
      sKeys.put("layout/item_message_receive_0", R.layout.item_message_receive);
      sKeys.put("layout/item_message_send_0", R.layout.item_message_send);
      sKeys.put("layout/item_survey_answer_0", R.layout.item_survey_answer);
      sKeys.put("layout/partial_reply_comment_0", R.layout.partial_reply_comment);
      sKeys.put("layout/partial_reply_message_0", R.layout.partial_reply_message);
      sKeys.put("layout/row_factor_info_item_0", R.layout.row_factor_info_item);
      sKeys.put("layout/row_factor_list_0", R.layout.row_factor_list);
      sKeys.put("layout/row_receipt_cart_list_0", R.layout.row_receipt_cart_list);
      // The 24 keys here cover the same layouts as the 24 switch branches and the 24 entries of
      // INTERNAL_LAYOUT_ID_LOOKUP.
      sKeys.put("layout/row_shopping_list_0", R.layout.row_shopping_list);
    }
  }
}
