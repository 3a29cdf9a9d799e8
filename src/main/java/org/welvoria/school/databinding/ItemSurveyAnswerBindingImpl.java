/*
 * The constructor looks up the row's five views once; setSurvey stores the answer and requests a
 * rebind, and executeBindings then copies it into the views.
 */
package org.welvoria.school.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;
import org.welvoria.school.R;
import org.welvoria.school.mvvm.data.models.local.survey.SurveyAnswers;

/** Finds the views of layout/item_survey_answer.xml by id and writes its variables into them. */
public class ItemSurveyAnswerBindingImpl extends ItemSurveyAnswerBinding {

  public ItemSurveyAnswerBindingImpl(DataBindingComponent component, View root) {
    super(component, root, root.findViewById(R.id.cb_answer_select), root.findViewById(R.id.pb_answered), root.findViewById(R.id.iv_selected_ans), root.findViewById(R.id.tv_ans_progress), root.findViewById(R.id.pb_answer_loading));
  }

  @Override
  public void setSurvey(SurveyAnswers survey) {
    mSurvey = survey;
    // requestRebind defers executeBindings to a later frame instead of running it at once.
    requestRebind();
  }

  @Override
  protected void executeBindings() {
    // With no survey set, the views keep what they showed before.
    if (mSurvey != null) {
      cbAnswerSelect.setText(mSurvey.getAnswerDescription());
      cbAnswerSelect.setChecked(mSurvey.isSelected());
      // The int cast drops any fraction, so 66.7 gives progress 66 and the text "66%".
      pbAnswered.setProgress((int) mSurvey.getAnswerPercentage());
      tvAnsProgress.setText((int) mSurvey.getAnswerPercentage() + "%");
      ivSelectedAns.setVisibility(mSurvey.isSelected() ? View.VISIBLE : View.GONE);
    }
  }
}
