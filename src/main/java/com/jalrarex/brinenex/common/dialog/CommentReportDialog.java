/*
 * Shows a list of report reasons in CommonDialog's custom-view slot and files a report when a
 * reason is tapped. Before the tap, the caller sets the user id and either a comment UUID or a
 * comment URL with a positive id. Each reason view maps to a numeric type from 1 to 5, and a
 * non-empty UUID takes priority over the URL and id pair. If neither identifier qualifies, no
 * report is filed, but the confirmation toast still appears.
 */
package com.jalrarex.brinenex.common.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.avos.AvosCommentReportObject;
import com.jalrarex.brinenex.common.avos.AvosPoiCommentReportObject;
import com.jalrarex.brinenex.util.StrUtils;

public class CommentReportDialog extends CommonDialog {

    private Context mContext;
    private View mReportView;
    private String mCommentUUID;
    private String mCommentUrl;
    private int mCommentId;
    private int mUserId;

    // 举报类型: 1 色情, 2 欺诈, 3 垃圾广告, 4 敏感信息, 5 侵权
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The dialog is dismissed before the switch, so every reason tap closes it whichever
            // report path runs.
            dismiss();
            switch (view.getId()) {
                case R.id.impression_report_sexy:
                    // Example: with UUID "abc" set, only the POI-comment report is filed with type
                    // 1, even if a URL is also set; with an empty UUID, URL "u" and id 7, the
                    // comment report is filed instead.
                    if (!StrUtils.isEmpty(mCommentUUID)) {
                        AvosPoiCommentReportObject.report(mCommentUUID, mUserId, 1);
                    } else if (!StrUtils.isEmpty(mCommentUrl) && mCommentId > 0) {
                        AvosCommentReportObject.report(mCommentUrl, mCommentId, mUserId, 1);
                    }
                    Toast.makeText(mContext, mContext.getString(R.string.impression_all_reported), Toast.LENGTH_SHORT).show();
                    break;
                case R.id.impression_report_defraud:
                    if (!StrUtils.isEmpty(mCommentUUID)) {
                        AvosPoiCommentReportObject.report(mCommentUUID, mUserId, 2);
                    } else if (!StrUtils.isEmpty(mCommentUrl) && mCommentId > 0) {
                        AvosCommentReportObject.report(mCommentUrl, mCommentId, mUserId, 2);
                    }
                    Toast.makeText(mContext, mContext.getString(R.string.impression_all_reported), Toast.LENGTH_SHORT).show();
                    break;
                case R.id.impression_report_spam:
                    if (!StrUtils.isEmpty(mCommentUUID)) {
                        AvosPoiCommentReportObject.report(mCommentUUID, mUserId, 3);
                    } else if (!StrUtils.isEmpty(mCommentUrl) && mCommentId > 0) {
                        AvosCommentReportObject.report(mCommentUrl, mCommentId, mUserId, 3);
                    }
                    Toast.makeText(mContext, mContext.getString(R.string.impression_all_reported), Toast.LENGTH_SHORT).show();
                    break;
                case R.id.impression_report_sensitive_info:
                    if (!StrUtils.isEmpty(mCommentUUID)) {
                        AvosPoiCommentReportObject.report(mCommentUUID, mUserId, 4);
                    } else if (!StrUtils.isEmpty(mCommentUrl) && mCommentId > 0) {
                        AvosCommentReportObject.report(mCommentUrl, mCommentId, mUserId, 4);
                    }
                    Toast.makeText(mContext, mContext.getString(R.string.impression_all_reported), Toast.LENGTH_SHORT).show();
                    break;
                case R.id.impression_report_tort:
                    if (!StrUtils.isEmpty(mCommentUUID)) {
                        AvosPoiCommentReportObject.report(mCommentUUID, mUserId, 5);
                    } else if (!StrUtils.isEmpty(mCommentUrl) && mCommentId > 0) {
                        AvosCommentReportObject.report(mCommentUrl, mCommentId, mUserId, 5);
                    }
                    Toast.makeText(mContext, mContext.getString(R.string.impression_all_reported), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    public CommentReportDialog(Context context) {
        super(context);
        mContext = context;
        // The layout is inflated with a null parent, so the root's layout params are not applied;
        // the view is later handed to setCustomView.
        mReportView = LayoutInflater.from(mContext).inflate(R.layout.impression_report_dialog_layout, null);
        initView();
        initListener();
        // setCustomView only records the view here; the view is attached to the dialog when
        // onCreate runs setViews, because setViews returns early before creation.
        setCustomView(mReportView);
    }

    private void initView() {
        // With the confirm button turned off, CommonDialog shows the cancel button alone, rounded
        // on both bottom corners and with no divider.
        setHasButtonTopLine(false);
        setHasConfirmButton(false);
        setTitle(mContext.getString(R.string.impression_all_report_reason_choose));
        setCancelButtonTextColor(mContext.getResources().getColor(R.color.common_black));
    }

    private void initListener() {
        // All five reason views share one listener, which tells them apart by view id.
        mReportView.findViewById(R.id.impression_report_sexy).setOnClickListener(mOnClickListener);
        mReportView.findViewById(R.id.impression_report_defraud).setOnClickListener(mOnClickListener);
        mReportView.findViewById(R.id.impression_report_spam).setOnClickListener(mOnClickListener);
        mReportView.findViewById(R.id.impression_report_sensitive_info).setOnClickListener(mOnClickListener);
        mReportView.findViewById(R.id.impression_report_tort).setOnClickListener(mOnClickListener);
    }

    /**
     * A non-empty value takes precedence over the URL and id pair.
     */
    public void setCommentUUID(String commentUUID) {
        this.mCommentUUID = commentUUID;
    }

    /**
     * This must be above zero for the URL path to be used; the default of 0 turns that path off.
     */
    public void setCommentID(int commentId) {
        this.mCommentId = commentId;
    }

    public void setCommentUrl(String commentUrl) {
        this.mCommentUrl = commentUrl;
    }

    /**
     * This is passed unchanged to whichever report path runs and is 0 if never set.
     */
    public void setUserId(int userId) {
        this.mUserId = userId;
    }
}
