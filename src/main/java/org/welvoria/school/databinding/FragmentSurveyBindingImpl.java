/*
 * Looks up the question text and the answers list by id, and writes the title into the question
 * text on each binding pass.
 */
package org.welvoria.school.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;
import org.welvoria.school.R;

/** Finds the views of layout/fragment_survey.xml by id and writes its variables into them. */
public class FragmentSurveyBindingImpl extends FragmentSurveyBinding {

  public FragmentSurveyBindingImpl(DataBindingComponent component, View root) {
    super(component, root, root.findViewById(R.id.tv_survey_question), root.findViewById(R.id.rv_survey_answers));
  }

  @Override
  public void setQuestionTitle(String questionTitle) {
    mQuestionTitle = questionTitle;
    requestRebind();
  }

  @Override
  protected void executeBindings() {
    // A null title shows as empty text, because TextView treats null as an empty string.
    tvSurveyQuestion.setText(mQuestionTitle);
  }
}
