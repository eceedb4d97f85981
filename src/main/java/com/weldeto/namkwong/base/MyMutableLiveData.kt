/*
 * Extends MutableLiveData so one forever observer, registered in init, fans each non-null value
 * out to a private list of entries, each pairing an observer with an optional lifecycle owner and
 * a name. The observe overloads never register with the base class; they replace a matching entry
 * and append a new one. setValue and postValue accept calls from any thread.
 */
package com.weldeto.namkwong.base

import android.arch.lifecycle.GenericLifecycleObserver
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.os.Looper
import android.util.Log
import com.weldeto.namkwong.permission.PermissionResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MyMutableLiveData<T> : MutableLiveData<T>() {

    private val mList = mutableListOf<Data<T>>()
    private val TAG = this.javaClass.simpleName
    init {
        super.observeForever {
            Log.e(TAG, "observeForever $it,$mList")
            // Null values are never forwarded.
            // A copy is walked, so an observer may remove itself while it is called.
            if (it != null) {
                mList.toList().forEach { data ->
                    data.sendMessage(it)
                }
            }
        }
    }

    override fun postValue(value: T) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.postValue(value)
        } else {
            // Both branches end in a main-loop post; the coroutine only moves the call onto the
            // main thread first.
            GlobalScope.launch(Dispatchers.Main) {
                super.postValue(value)
            }
        }
    }

    override fun setValue(value: T) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.setValue(value)
        } else {
            // Off the main thread the value is applied later by a coroutine on Main, so a read
            // right after this call may still return the previous value.
            GlobalScope.launch(Dispatchers.Main) {
                super.setValue(value)
            }
        }
    }

    /**
     * Entries only get values dispatched after they are added, and delivery goes on while the
     * owner is stopped, ending only once it is destroyed.
     */
    override fun observe(owner: LifecycleOwner, observer: Observer<T>) {
        mList.apply {
            // mList is copied and filtered, then clear and addAll resolve to mList itself, so the
            // list is rebuilt from the filtered copy.
            toList().filterNot {
                it.observer == observer
            }.apply {
                clear()
                addAll(this)
            }
            // The entry leaves mList when its owner is destroyed.
            add(Data(observer, owner))
        }
        removeWhenDestroyed(owner)
    }
    /**
     * Works like observe, but entries are replaced by name rather than by observer, so two
     * registrations under one name keep only the later.
     */
    fun observe(name:String,owner: LifecycleOwner, observer: Observer<T>){
        mList.apply {
            toList().filterNot {
                it.name == name
            }.apply {
                clear()
                addAll(this)
            }
            add(Data(observer, owner).also {
                it.name = name
            })
        }
        removeWhenDestroyed(owner)
    }

    /**
     * Drops the owner's entries once it is destroyed, so that mList lets go of it.
     */
    private fun removeWhenDestroyed(owner: LifecycleOwner) {
        owner.lifecycle.addObserver(GenericLifecycleObserver { source, event ->
            if (event == Lifecycle.Event.ON_DESTROY) mList.removeAll { it.owner == source }
        })
    }
    /**
     * Drops entries by name only; the lifecycle hook added for their owner stays registered.
     */
    fun removeObserver(name:String){
        mList.apply {
            toList().filterNot {
                it.name==name
            }.apply {
                clear()
                addAll(this)
            }
        }
    }

    override fun removeObserver(observer: Observer<T>) {
        super.removeObserver(observer)
        mList.removeAll { it.observer == observer }
    }

    override fun removeObservers(owner: LifecycleOwner) {
        super.removeObservers(owner)
        mList.removeAll { it.owner == owner }
    }

    /**
     * Entries added here have no owner, so they stay in mList until removed by observer.
     */
    override fun observeForever(observer: Observer<T>) {
        mList.apply {
            toList().filterNot {
                it.observer==observer
            }.apply {
                clear()
                addAll(this)
            }
        }

        mList.add(Data(observer, null))

    }


    /**
     * @param owner 如果有生命周期，未销毁时才发，生命周期已结束就不发消息；
     *               如果没有代表整个进行过程都发，包括前端和后端
     */
    private data class Data<T>(val observer: Observer<in T>, val owner: LifecycleOwner?) {
        var mHashRemove = false

        var name = ""

        /**
         * Delivers when there is no owner, or when the owner is in any state short of DESTROYED.
         */
        fun sendMessage(msg:T) {
            Log.e("MyMutableLiveData", "sendMessage: ${observer}")
            if (msg is PermissionResult){

            }
            if (owner == null) {
                observer.onChanged(msg)
            } else if (owner.lifecycle.currentState != Lifecycle.State.DESTROYED) {
                observer.onChanged(msg)
            }
        }

    }

}
