/*
 * Drives the long-press menu for a user's plan list. onItemLongClick loads the pressed row's Plan
 * into mLocalPlan, decides read-only mode and shows a slide-up menu; SlideItemClick then routes
 * the choice to pinning, editing, copying, sharing, deleting or leaving the plan. mLocalPlan and
 * mReadOnlyMode are shared state set by each long press and read by the later menu actions, so
 * those actions work on the most recently pressed row. Dialogs are created lazily and reused, with
 * their confirm listeners rebound per use. Share results are passed back to the main thread before
 * any UI is touched.
 */
package com.jalrarex.brinenex.moudles.user.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AdapterView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.dialog.CommonDialog;
import com.jalrarex.brinenex.common.dialog.RepostDialog;
import com.jalrarex.brinenex.common.dialog.SlideUpMenuDialog;
import com.jalrarex.brinenex.connection.PlanConnectionManager;
import com.jalrarex.brinenex.connection.SyncConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpClient;
import com.jalrarex.brinenex.connection.http.TaggedHttpResponseHandler;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.VO.ProfileJournalListItemVO;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryItemVO;
import com.jalrarex.brinenex.model.service.PartnerService;
import com.jalrarex.brinenex.model.service.PlanService;
import com.jalrarex.brinenex.moudles.journal.JournalEditActivity;
import com.jalrarex.brinenex.moudles.location.LocationCopyRouteDialog;
import com.jalrarex.brinenex.moudles.plan.PlanEdittingActivity;
import com.jalrarex.brinenex.moudles.sync.SyncCallback;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JournalListHelper implements AdapterView.OnItemLongClickListener {
		/**
		 * Notified after the pinned plan changes, so the owner can redraw the list.
		 */
		public interface OnTopPlanListener {
			public void onTopListener();
		}

		private Activity mActivity;
		private JournalListFragment mJournalFragment;
		private List<ProfileJournalListItemVO> mLocalJournalListItemList;
		private OnTopPlanListener mTopListener;
        private String mSharedText;
        private String mSharedUrl;
        private String mSharedImageUrl;
        private String mSharedTitle = "出发吧-旅行计划";
        private Plan mLocalPlan;
        private RepostDialog mRepostDialog;
        /**
         * True when the pressed plan belongs to another account. It switches the menu to the
         * partner variant and changes what each index in SlideItemClick does.
         */
        private boolean mReadOnlyMode = false;

        private CommonDialog mShareSyncDialog;
        private CommonDialog mDeletePlanDialog;
		private LocationCopyRouteDialog mLocationCopyRouteDialog;
		/**
		 * Receives the choice from the copy dialog shown in read-only mode, and copies or appends
		 * mLocalPlan to match.
		 */
		private LocationCopyRouteDialog.OnPlanSelectedCallback mPlanSelectedCallback = new LocationCopyRouteDialog.OnPlanSelectedCallback() {
			@Override
			public void onSelected(int planId) {
				// -1 means copy into a new plan, which is then marked unread. Any other value
				// is the id of the user's plan to append into.
				if (planId == -1) {
					if (mLocalPlan != null) {
						PlanService service = new PlanService();
						Plan plan = service.copyPlan(mLocalPlan.id);
						BrinenexApplication.addUserUnReadPlan(plan.uuid);
					}
					Toast.show(mActivity.getString(R.string.common_success_create_plan));
				} else {
					// Passes the pressed plan, the current user and the chosen plan id to the
					// service for appending.
					new PlanService().append(mLocalPlan, BrinenexApplication.getUser_2(), planId);
					Toast.show(mActivity.getString(R.string.common_success_append_plan));
				}
			}
		};

		public JournalListHelper(Activity activity, JournalListFragment journalFragment, List<ProfileJournalListItemVO> localJournalListItemList) {
			mActivity = activity;
			mJournalFragment = journalFragment;
			mLocalJournalListItemList = localJournalListItemList;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// Adapter positions run one ahead of list indices, so position 1 reads index 0.
			// SlideItemClick keeps the raw position and subtracts one again for each action.
			ProfileJournalListItemVO journalListItemVO = mLocalJournalListItemList.get(position - 1);
			DiscoveryItemVO discoverItem = journalListItemVO.discoveryItemVO;
			PlanService service = new PlanService();

            mLocalPlan = service.getPlan(discoverItem.id);

            mReadOnlyMode = false;
            // Read-only mode needs a logged-in user and a stored plan whose uid differs from that
            // user's main_account. With no user it stays false, giving the owner menu.
            if (BrinenexApplication.getUser_2() != null && mLocalPlan != null && mLocalPlan.uid != BrinenexApplication.getUser_2().main_account) {
                mReadOnlyMode = true;
            }

            int topId = BrinenexApplication.getTopPlanId();
            List<String> slideItems = new ArrayList<String>(5);

            // The first menu entry toggles: it offers unpinning when this plan's id equals the
            // stored top plan id, and pinning otherwise.
            if (mLocalPlan != null && topId == mLocalPlan.id) {
                slideItems.add("取消置顶");
            } else {
                slideItems.add("置顶");
            }

            // Both menus have four entries. Partners get pin, copy itinerary, share and leave
            // partnership; owners get pin, settings, share and delete.
            if (mReadOnlyMode) {
				slideItems.add("复制行程");
                slideItems.add("分享");
                slideItems.add("退出同行");
            } else {
                slideItems.add("设置");
                slideItems.add("分享");
                slideItems.add("删除");

            }
            SparseIntArray textColors = new SparseIntArray();
            // Index 3 is the last entry in both menus (leave or delete), drawn in the red logout
            // colour.
            textColors.put(3, ViewUtils.getColor(mActivity.getResources(), R.color.personal_center_logout_btn_red));

            SlideUpMenuDialog.show(mActivity, slideItems, textColors, new SlideItemClick(position));
            return true;
		}

		class SlideItemClick implements SlideUpMenuDialog.OnItemClickListener {
            private int mPosition;

            public SlideItemClick(int position) {
                mPosition = position;
            }

            @Override
			public void onClick(int position) {
				// The case numbers match the entry order built in onItemLongClick, so reordering
				// either list requires changing both.
				if (mReadOnlyMode) {
					switch (position) {
						case 0:
							topPlan();
							break;
						case 1:
							// Copying needs a stored plan with an id, because the copy dialog and
							// its callback work from mLocalPlan.
							if (mLocalPlan != null && mLocalPlan.id != null) {
								showCopyDialog();
							}
							break;
						case 2:
							share(mPosition - 1);
							break;
						case 3:
							wantLeaveThisPlanPartner();
							break;
					}
                } else {
					switch (position) {
						case 0:
							topPlan();
							break;
						case 1:
							selectPlan(mPosition-1);
							break;
						case 2:
							share(mPosition-1);
							break;
						case 3:
							deletePlan(mPosition-1);
							break;
					}

				}
			}
		}

		public void setOnTopPlanListener(OnTopPlanListener topListener) {
			mTopListener = topListener;
		}

		public void setLocalJournalListItemList(List<ProfileJournalListItemVO> localJournalListItemList) {
			mLocalJournalListItemList = localJournalListItemList;
		}

		public void selectPlan(int destPosition) {
			// Does nothing when the index is outside the current list, or when no plan was loaded
			// by the last long press.
			if (destPosition < 0 || destPosition >= mLocalJournalListItemList.size() || mLocalPlan == null) {
				return;
			}

			// 将设置好的行程带入编辑页
			Intent intent = new Intent(mActivity, PlanEdittingActivity.class);
			intent.putExtra(PlanEdittingActivity.PLAN_ENTITY, mLocalPlan);
			intent.putExtra(PlanEdittingActivity.PLAN_DELETE_PLAN_MODE, false);
			// Started from the fragment with request code 3, so the editing result is delivered to
			// the fragment rather than the activity.
			mJournalFragment.startActivityForResult(intent, 3);
			Log.i("plan_details", "go ..");
		}

		public void share(int destPosition) {
			// Only plans with a positive server_id can be shared, since the shared URL is built
			// from that id. Otherwise a dialog built from the share-after-sync error string is
			// shown.
			if (mLocalPlan != null && mLocalPlan.server_id > 0)
				sharePlan(mLocalPlan);
			else
				showShareSyncDialog();
		}

		private void sharePlan(Plan plan) {

            // The plan cover, resolved against the image host, is used as the share image when
            // ImageUtil accepts its name. Otherwise the app's default share logo string is used.
            if (ImageUtil.ForUser.availableCoverName(plan.cover_name)) {
                mSharedImageUrl = HttpClient.HOST_IMG_URL + plan.cover_name;
            } else {
                mSharedImageUrl = mActivity.getString(R.string.share_logo_url);
            }
            // A new RepostDialog is created for every share and kept in mRepostDialog, so the
            // callbacks below can dismiss it.
            mRepostDialog = new RepostDialog(mActivity);
            mSharedText = plan.title;
            mSharedUrl = "http://trips.example";
            // The link is the site base followed by /plans/ and the server id. For example,
            // server_id 42 gives a path ending in /plans/42. It serves as both the content URL and
            // the title URL.
            mSharedUrl += "/plans/" + plan.server_id;
            mRepostDialog.setCallback(mOnekeyCallBack);
            mRepostDialog.setText(mSharedText);
            mRepostDialog.setUrl(mSharedUrl);
            mRepostDialog.setImageUrl(mSharedImageUrl);

            mRepostDialog.setTitle(mSharedTitle);
            mRepostDialog.setTitleUrl(mSharedUrl);
            mRepostDialog.setSite(mSharedTitle);
            mRepostDialog.setSiteUrl("http://trips.example");
            mRepostDialog.show();
        }

        /**
         * Each callback posts its UI work to the main thread, through a main-looper Handler or
         * runOnUiThread, because the toast and the dialog must be handled there.
         */
        PlatformActionListener mOnekeyCallBack = new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                // A failure shows a failure toast and closes the share dialog.
                Handler handler = new Handler(Looper.getMainLooper());
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        Toast.show("分享失败");
                        if (mRepostDialog != null) {
                            mRepostDialog.dismiss();
                        }
                    }
                };

                handler.post(runnable);
            }

            @Override
            public void onComplete(Platform platform, int action,
                                   HashMap<String, Object> res) {
                // Success closes the dialog without a toast.
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (mRepostDialog != null) {
                            mRepostDialog.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onCancel(Platform platform, int action) {
                // A cancel shows a cancelled toast and closes the dialog.
                Handler handler = new Handler(Looper.getMainLooper());
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        Toast.show("分享取消");
                        if (mRepostDialog != null) {
                            mRepostDialog.dismiss();
                        }
                    }
                };

                handler.post(runnable);
            }
        };

        private void showShareSyncDialog() {
            // Built once and reused. It only informs, with no confirm listener attached.
            if (mShareSyncDialog == null) {
                mShareSyncDialog = new CommonDialog(mActivity);
                mShareSyncDialog.setHasTitleBar(false);
                mShareSyncDialog.setConfirmButtonText(mActivity.getString(R.string.confirm));
                mShareSyncDialog.setTip(mActivity.getString(R.string.error_share_journal_after_sync));
            }

            mShareSyncDialog.show();
        }


        /**
         * Unlike the other actions, this resolves the plan again from the list index inside
         * DeleteItemClick rather than using mLocalPlan.
         */
        public void deletePlan(int destPosition) {
            if (mDeletePlanDialog == null) {
                mDeletePlanDialog = new CommonDialog(mActivity);
                mDeletePlanDialog.setHasTitleBar(false);
                mDeletePlanDialog.setTip("确定删除此行程？");
                mDeletePlanDialog.setConfirmButtonText(mActivity.getString(R.string.common_delete));
            }

            // The listener is rebound on each call so confirm deletes the row just chosen. The
            // isShowing check avoids showing the dialog twice.
            mDeletePlanDialog.setConfirmButtonClickListener(new DeleteItemClick(destPosition));
            if (!mDeletePlanDialog.isShowing()) {
                mDeletePlanDialog.show();
            }
        }

        public void topPlan() {
            if (mLocalPlan != null) {
                int topId = BrinenexApplication.getTopPlanId();

                // Toggles the pin: a different plan becomes the top plan, and pressing the already
                // pinned plan stores 0, which clears the pin.
                if (topId != mLocalPlan.id) {
                    BrinenexApplication.saveTopPlanId(mLocalPlan.id);
                } else {
                    BrinenexApplication.saveTopPlanId(0);
                }


                if (mTopListener != null) {
                    mTopListener.onTopListener();
                }

            }
        }

        /**
         * Looks the plan up when constructed. A row whose discoveryItemVO is null therefore leaves
         * localPlan null, and the confirm click then does nothing.
         */
        class DeleteItemClick implements CommonDialog.OnClickListener {
            Plan localPlan;

            public DeleteItemClick(int destPosition) {
                ProfileJournalListItemVO journalListItemVO = mLocalJournalListItemList.get(destPosition);
                DiscoveryItemVO discoverItem = journalListItemVO.discoveryItemVO;
                if (discoverItem == null)
                    return;
                PlanService service = new PlanService();
                localPlan = service.getPlan(discoverItem.id);
            }

            public void onClick(Object value) {

                if (localPlan != null) {
                    // The first eight uuid characters are taken only when the uuid is longer than
                    // eight. They are removed, with a leading '&', from the string stored under
                    // SHOW_IMAGE_UUID; for uuid abcd1234-ef the text '&abcd1234' is stripped.
                    String startPart = "";
                    if (localPlan.uuid != null && localPlan.uuid.length() > 8) {
                        startPart = localPlan.uuid.substring(0, 8);
                    }

                    String saveImageUuids = BrinenexApplication.getString(JournalEditActivity.SHOW_IMAGE_UUID);
                    if (saveImageUuids != null) {
                        saveImageUuids = saveImageUuids.replace("&" + startPart, "");
                        BrinenexApplication.save(JournalEditActivity.SHOW_IMAGE_UUID, saveImageUuids);
                    }

                    PlanService service = new PlanService();
                    // After the local delete, a sync of the change log starts. Its callbacks are
                    // all empty, so nothing is refreshed from here.
                    service.delete(localPlan);
                    SyncConnectionManager.syncLog(mActivity, new SyncCallback() {
                        @Override
                        public void syncStart() {

                        }

                        @Override
                        public void syncGetDataSuccessed() {

                        }

                        @Override
                        public void syncSaveDataSuccessed(boolean needRefresPage) {

                        }

                        @Override
                        public void syncFail() {

                        }

                        @Override
                        public void syncCancel() {

                        }
                    });
                }
            }
        }

		/**
		 * The dialog offers the current user's plans as targets, or the plans stored under account
		 * 0 when nobody is logged in, shown with mLocalPlan's title.
		 */
		private void showCopyDialog() {
			if (mLocationCopyRouteDialog == null) {
				mLocationCopyRouteDialog = new LocationCopyRouteDialog(mActivity);
			}
			PlanService service = new PlanService();
			List<Plan> plans;
			if (BrinenexApplication.getUser_2() != null) {
				plans = service.getPlans(BrinenexApplication.getUser_2().main_account);
			} else {
				plans = service.getPlans(0);
			}
			mLocationCopyRouteDialog.show(mPlanSelectedCallback, mLocalPlan.title, plans);
		}

		private void wantLeaveThisPlanPartner() {
			new CommonDialog(mActivity).setHasTitleBar(false).setTip("退出本次同行？").setConfirmButtonText("退出").setConfirmButtonClickListener(new CommonDialog.OnClickListener() {
				@Override
				public void onClick(Object value) {
					if (mLocalPlan == null) {
						return;
					}
					// The server_id is passed as the handler tag and comes back as planServerId,
					// so the callbacks act on the plan that was left even if mLocalPlan changes
					// meanwhile.
					PlanConnectionManager.leavePlanPartner(mActivity, mLocalPlan.server_id, BrinenexApplication.getUser_2().auth_token, new TaggedHttpResponseHandler<Boolean, Integer>(mLocalPlan.server_id) {
						@Override
						public void onFailure(Integer planServerId, int statusCode, Throwable error) {
							Toast.show("出错了，请重试");
						}

						@Override
						public void onSuccess(Integer planServerId, int statusCode, Boolean success) {
							// A true result removes the current user's partner row for that plan.
							// When the partner count for that plan reaches zero or below, the
							// local plan is also deleted without writing a change log entry.
							if (success) {
								PartnerService partnerService = new PartnerService();
								partnerService.removeByPlanAndUserId(planServerId, BrinenexApplication.getUser_2().main_account);
								if (partnerService.countOfPlanServerId(planServerId) <= 0) {
									// 删除行程表
									new PlanService().deletePlanByServerIdWithoutChangeLog(planServerId);
								}
							} else {
								// A false result shows the same retry toast as a request failure.
								Toast.show("出错了，请重试");
							}
						}
					});
				}
			}).show();
		}
	}
