/*
 * Handler that turns download status messages into updates on one CatalogAdapter row. Only
 * messages whose what equals DOWNLOADING.id are handled; their Bundle holds a TYPE status code and
 * a RATE value, and TYPE picks which ViewHolder method runs. setViewHolder lets the same handler
 * follow a row when it is rebound.
 */
package cn.garvitix.supercet.utils.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.garvitix.supercet.activity.fragment.adapter.CatalogAdapter;
import cn.garvitix.supercet.utils.StringUtils;

public class DownloadProgressHandler extends Handler {
    /**
     * Bundle keys that the sender must fill for handleMessage to read.
     */
    public static String TYPE = "type";
    public static String RATE = "rate";

    private CatalogAdapter.ViewHolder  mViewHolder;
    private Context mContext;
    
    public DownloadProgressHandler(CatalogAdapter.ViewHolder vHolder,Context context) {
        this.mViewHolder = vHolder;
        this.mContext = context;
    }

    /**
     * Passing null makes every later message a no-op, since each case checks for a holder.
     */
    public void setViewHolder(CatalogAdapter.ViewHolder vHolder) {
        this.mViewHolder = vHolder;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == DownLoadingConfig.DOWN_TYPE.DOWNLOADING.id) {
            Bundle bundle = msg.getData();
            // Both values are unboxed from the Bundle, so a missing key throws a
            // NullPointerException here.
            int rate = (Integer) bundle.get(RATE);
            int message = (Integer) bundle.get(TYPE);
            // An unknown TYPE code falls to FAILED through prase; for example TYPE 5 stops the
            // row's download view and shows the timeout message.
            switch (DownLoadingConfig.DOWN_TYPE.prase(message)) {
            case START:
                if (mViewHolder != null) {
                    mViewHolder.fileDownLoading(rate);
                }
                break;
            case DOWNLOADING:
                if (mViewHolder != null) {
                    mViewHolder.roundProgressBar.setProgress(rate);
                }
                break;
            case COMPLETE:
                if (mViewHolder != null) {
                    mViewHolder.fileDownLoadingComplete();
                }
                break;
            case FAILED:
                if (mViewHolder != null) {
                    mViewHolder.fileDownLoadStop();
                    // The message is shown only while a holder is attached, because it sits inside
                    // the null check.
                    StringUtils.showMessage(mContext, "网络链接超时，请稍后再试~！");
                }
                break;
            case SPACE:
                if (mViewHolder != null) {
                    mViewHolder.fileNotExit();
                    StringUtils.showMessageShort(mContext, "内存空间不足~！");
                }
                break;
            }
        }
    }

    public CatalogAdapter.ViewHolder getViewHolder() {
        return mViewHolder;
    }
}
