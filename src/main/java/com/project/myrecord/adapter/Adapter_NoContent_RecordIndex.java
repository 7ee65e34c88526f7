package com.project.myrecord.adapter;

import android.content.Context;

/**
 * 首页分组当天没有记录时的占位行; same row as Adapter_NoContent_Record with the group feed's text.
 */
public class Adapter_NoContent_RecordIndex extends Adapter_NoContent_Record {

    public Adapter_NoContent_RecordIndex(Context context) {
        super(context, "该分组今日暂无记录");
    }
}
