/*
 * Keeps a process-wide stack of open activities so they can be finished in bulk. Activities are
 * pushed by registerActivity and taken off by finishActivity, removeActivity or
 * finishAllAcitivity. The top of the stack counts as the current activity. The stack is created
 * lazily on the first registerActivity, so the other methods need at least one registration before
 * use.
 */
package com.project.myrecord.frame;

import android.app.Activity;

import java.util.Stack;

/**
 * 对打开的activity进行管理
 */
public class ActivityManager
{

    private static Stack<Activity> activityStack;
    private static ActivityManager instance;

    private ActivityManager()
    {
    }

    public static ActivityManager getInstanc()
    {
        if (instance == null)
        {
            instance = new ActivityManager();

        }
        return instance;
    }

    // 把一个activity压入栈中
    public void registerActivity(Activity activity)
    {
        if (activityStack == null)
        {
            activityStack = new Stack<Activity>();
        }
        activityStack.add(activity);
        System.out.println("activity=" + activity + "进入站中");

    }

    // 关闭当前activity,返回上一个
    public void finishActivity(Activity activity)
    {
        if (activity != null)
        {
            activity.finish();

            activityStack.remove(activity);

            System.out.println("activity=" + activity + "  出站");
        }

    }

    // activity销毁时移出栈
    public void removeActivity(Activity activity)
    {
        activityStack.remove(activity);
    }

    // 退出所有activity
    public void finishAllAcitivity()
    {
        for (Activity activity : activityStack)
        {
            activity.finish();
        }
        activityStack.clear();
    }

    // 退出到主界面
    public void finishToMainAT()
    {
        System.out.println("序列中第一个activity是：" + activityStack.get(0));
        for (Activity activity : activityStack)
        {
            // Activities other than the first are finished but stay in the stack; they leave it
            // only through one of the removing methods.
            if (!activity.equals(activityStack.get(0)))
            {
                activity.finish();
            }
        }
    }

    // 获取当前的activity
    public Activity getCurActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();

    }

    public void finishAllActivityExceptOne(Class cls)
    {
        // Pops from the top until an activity of class cls is current. For example, with [Main, A,
        // B] and cls Main, B and then A are finished and Main stays. If no activity has that
        // class, the stack empties and the null from getCurActivity ends the loop. The loop
        // advances only because finishActivity removes each entry.
        while (true) {
            Activity activity = getCurActivity();
            if (activity == null) break;
            if (activity.getClass().equals(cls))break;
            finishActivity(activity);
        }
    }



}
