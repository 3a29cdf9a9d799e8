/*
 * Typed binding for the fragment_survey layout: it exposes the question text and the answers list,
 * plus a questionTitle variable that the Impl copies into the question text. The answers list gets
 * no variable here.
 */
package org.welvoria.school.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import org.welvoria.school.R;

/** The binding of layout/fragment_survey.xml. */
public abstract class FragmentSurveyBinding extends ViewDataBinding {
  public final TextView tvSurveyQuestion;
  public final RecyclerView rvSurveyAnswers;
  /**
   * Set through setQuestionTitle. getQuestionTitle reads it back before the text view is updated.
   */
  protected String mQuestionTitle;

  protected FragmentSurveyBinding(DataBindingComponent component, View root, TextView tvSurveyQuestion, RecyclerView rvSurveyAnswers) {
    super(component, root);
    this.tvSurveyQuestion = tvSurveyQuestion;
    this.rvSurveyAnswers = rvSurveyAnswers;
  }

  public abstract void setQuestionTitle(String questionTitle);

  public String getQuestionTitle() {
    return mQuestionTitle;
  }

  public static FragmentSurveyBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return inflateInternal(inflater, R.layout.fragment_survey, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
