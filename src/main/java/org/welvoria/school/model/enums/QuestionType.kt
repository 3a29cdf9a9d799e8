package org.welvoria.school.model.enums

/**
 * Each value is a Question.question_type; answerQuiz sends options for 1 and 2 and the typed
 * answer for any other type.
 */
enum class QuestionType(val value: Int) {
    TEXT_INPUT(0),
    SINGLE_SELECTION(1),
    MULTI_SELECTION(2)
}
