package app.log

import androidx.lifecycle.MutableLiveData

// Posts the value to the main thread.
fun <T> MutableLiveData<T>.i(value: T) = postValue(value)
