package org.welvoria.school.controller.extention

import org.welvoria.school.model.Transactions

// Property forms of getVersionCode() and getTransaction(), as some callers read them.

val versionCode: Int
    get() = getVersionCode()

val transaction: List<Transactions>
    get() = getTransaction()
