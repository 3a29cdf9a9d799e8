/*
 * Lists the answer options of one survey and switches every row between a voting mode (checkbox)
 * and a results mode (percentage bar and label), according to the adapter-wide state flag.
 * ListAdapter diffs the submitted lists through DiffCallback. onBindViewHolder first applies data
 * binding and then sets the visibilities by hand. Because state is read at bind time, it must be
 * set before the rows are rebound.
 */
package org.welvoria.school.mvvm.ui.fragment.survey

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import org.welvoria.school.R
import org.welvoria.school.databinding.ItemSurveyAnswerBinding
import org.welvoria.school.mvvm.data.models.local.survey.SurveyAnswers

class SurveyAdapter(
    private val onAnswerSelected: ((id: Int) -> Unit)? = {}
) :
    ListAdapter<SurveyAnswers, SurveyAdapter.ViewHolder>(DiffCallback()) {


    // true once the survey has been answered and the results should be shown
    var state = false

    // Only stores the flag. Rows already on screen keep their old mode until they are bound again,
    // so the fragment follows this call with submitList and notifyDataSetChanged.
    fun setClickState(cState: Boolean) {
        state = cState
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            ItemSurveyAnswerBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
        holder.itemView.tag = item
        if (!state) {
            // Holders are recycled, so voting mode resets the bar to 0 and hides the results views
            // that a previously bound row may have shown.
            holder.itemView.findViewById<ProgressBar>(R.id.pb_answered).progress = 0
            holder.itemView.findViewById<CheckBox>(R.id.cb_answer_select).visibility = View.VISIBLE
            holder.itemView.findViewById<ImageView>(R.id.iv_selected_ans).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.tv_ans_progress).visibility = View.GONE

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // For a fractional percentage such as 66.7, toInt truncates, so the bar fills to
                // 66 and the label reads "66 %".
                holder.itemView.findViewById<ProgressBar>(R.id.pb_answered).progress =
                    item.answerPercentage.toInt()
            } else {
                holder.itemView.findViewById<ProgressBar>(R.id.pb_answered).progress =
                    item.answerPercentage.toInt()
            }
            holder.itemView.findViewById<TextView>(R.id.tv_ans_progress).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tv_ans_progress).text =
                "${item.answerPercentage.toInt()} %"
            holder.itemView.findViewById<CheckBox>(R.id.cb_answer_select).visibility = View.GONE
            // Only the selected answer hides the spinner that the click handler showed; the check
            // icon replaces it.
            if (item.isSelected) {
                holder.itemView.findViewById<ProgressBar>(R.id.pb_answer_loading).visibility =
                    View.GONE
                holder.itemView.findViewById<ImageView>(R.id.iv_selected_ans).visibility =
                    View.VISIBLE

            } else {
                holder.itemView.findViewById<ImageView>(R.id.iv_selected_ans).visibility =
                    View.GONE
            }

        }

        // Set on every bind so the lambda captures this position's item, replacing the empty
        // listener from the holder's init. After reporting the id, the row shows a spinner until
        // the results are bound.
        holder.itemView.findViewById<CheckBox>(R.id.cb_answer_select).setOnClickListener {

            onAnswerSelected?.invoke(item.id)
            holder.itemView.findViewById<ProgressBar>(R.id.pb_answer_loading).visibility =
                View.VISIBLE
            holder.itemView.findViewById<CheckBox>(R.id.cb_answer_select).visibility =
                View.GONE

        }


    }


    inner class ViewHolder(private val mBinding: ItemSurveyAnswerBinding) :
        RecyclerView.ViewHolder(mBinding.root) {

        init {
            mBinding.cbAnswerSelect.setOnClickListener { }
            // state is read only once, when the holder is created, so holders built before the
            // survey was answered keep an enabled checkbox.
            if (state) mBinding.cbAnswerSelect.isEnabled = false

        }

        /**
         * executePendingBindings runs the layout's expressions immediately, so they have finished
         * before onBindViewHolder changes the same row's views.
         */
        fun bind(item: SurveyAnswers) {
            mBinding.apply {
                survey = item
                executePendingBindings()
            }

        }


    }

    private class DiffCallback : DiffUtil.ItemCallback<SurveyAnswers>() {
        /**
         * Rows are matched by answer text rather than by id, so two answers with the same
         * description count as the same item.
         */
        override fun areItemsTheSame(oldItem: SurveyAnswers, newItem: SurveyAnswers): Boolean {
            return oldItem.answerDescription == newItem.answerDescription
        }

        override fun areContentsTheSame(oldItem: SurveyAnswers, newItem: SurveyAnswers): Boolean {
            return oldItem == newItem
        }
    }


}
