/*
 * Base binding of a survey answer row, holding the five views of item_survey_answer and the answer
 * they display. The Impl subclass looks the views up once and fills them from mSurvey when a
 * rebind runs, and inflate builds it from the layout.
 */
package org.welvoria.school.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import org.welvoria.school.R;
import org.welvoria.school.mvvm.data.models.local.survey.SurveyAnswers;

/** The binding of layout/item_survey_answer.xml. */
public abstract class ItemSurveyAnswerBinding extends ViewDataBinding {
  public final CheckBox cbAnswerSelect;
  public final ProgressBar pbAnswered;
  public final ImageView ivSelectedAns;
  public final TextView tvAnsProgress;
  public final ProgressBar pbAnswerLoading;
  /**
   * Set only through setSurvey, which also schedules the rebind that shows it; getSurvey returns
   * null before the first call.
   */
  protected SurveyAnswers mSurvey;

  protected ItemSurveyAnswerBinding(DataBindingComponent component, View root, CheckBox cbAnswerSelect, ProgressBar pbAnswered, ImageView ivSelectedAns, TextView tvAnsProgress, ProgressBar pbAnswerLoading) {
    super(component, root);
    this.cbAnswerSelect = cbAnswerSelect;
    this.pbAnswered = pbAnswered;
    this.ivSelectedAns = ivSelectedAns;
    this.tvAnsProgress = tvAnsProgress;
    this.pbAnswerLoading = pbAnswerLoading;
  }

  public abstract void setSurvey(SurveyAnswers survey);

  public SurveyAnswers getSurvey() {
    return mSurvey;
  }

  /**
   * Inflates item_survey_answer with the default component and returns it typed as this binding.
   */
  public static ItemSurveyAnswerBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return inflateInternal(inflater, R.layout.item_survey_answer, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
