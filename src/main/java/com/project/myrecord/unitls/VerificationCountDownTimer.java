/*
 * Extends CountDownTimer with static state shared by all instances; onTick and onFinish do
 * nothing. timerStart records the wall-clock start in curMillis when isFirst is true, clears
 * FLAG_FIRST_IN on every call, then starts the countdown.
 */
package com.project.myrecord.unitls;

import android.os.CountDownTimer;

/**
 * desc:   验证 倒计时
 */
public class VerificationCountDownTimer  extends CountDownTimer{

    public static boolean FLAG_FIRST_IN = true;

    /**
     * Stays 0 until timerStart runs with isFirst true; later calls with false keep the earlier
     * time.
     */
    public static long curMillis ;
    /**
     * CountDownTimer(long millisInFuture, long countDownInterval)
     * millisInFuture       到调用onFinish()为止的毫秒数
     * countDownInterval    调用的间隔时间，onTick(long)方法之间。
     *
     */
    public VerificationCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntilFinished) {


    }

    @Override
    public void onFinish() {



    }

    public  void timerStart(boolean isFirst){
        if(isFirst){
            curMillis = System.currentTimeMillis();
        }
        FLAG_FIRST_IN = false ;
        start();
    }
}
