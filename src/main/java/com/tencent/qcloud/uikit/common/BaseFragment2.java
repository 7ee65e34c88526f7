/*
 * Fragment navigation helpers: forward opens another fragment through this fragment's manager and
 * records a back-stack entry, either hiding this one and adding the target or replacing the
 * container; backward pops it.
 */
package com.tencent.qcloud.uikit.common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

public class BaseFragment2  extends Fragment {

    public void forward(Fragment to, boolean isChild) {
        // Uses this fragment's own container id, so the target takes its place, with an unnamed
        // back-stack entry.
        forward(getId(), to, null, isChild);
    }

    public void forward(int containerId, Fragment to, String tag, boolean isChild) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (isChild) {
            ft.hide(this);
            ft.add(containerId, to);
        }else {
            ft.replace(containerId, to);
        }
        ft.addToBackStack(tag);
        ft.commitAllowingStateLoss();
    }

    public void backward() {
        getFragmentManager().popBackStack();
    }

}
