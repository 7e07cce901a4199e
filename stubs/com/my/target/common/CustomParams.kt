// Stand-in for the myTarget SDK's targeting parameters: it keeps what it is given.
package com.my.target.common

class CustomParams {
    var age = 0
        private set
    var gender = 0
        private set

    fun setAge(age: Int) {
        this.age = age
    }

    fun setGender(gender: Int) {
        this.gender = gender
    }
}
