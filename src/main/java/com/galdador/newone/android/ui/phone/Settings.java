/*
 * Abstract settings activity that slides a content panel in from the left over a fading mask. Its
 * rows handle member login or logout, open bundled about, privacy and payment-rule pages, and
 * clear the cache. init() calls drawPage(), which builds every view and listener. Every way out
 * (back, menu key, swipe right, mask tap, row actions) goes through finished(), which animates the
 * panel away before finishing and optionally starting the next screen. Two handlers receive
 * account-thread results by message code, and both then reset the shared progress dialog and busy
 * flag.
 */
package com.galdador.newone.android.ui.phone;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.galdador.baseObjects.RootActivity;
import com.galdador.logger.Utils.Utils;
import com.galdador.newone.android.AboutUs;
import com.galdador.newone.android.tasks.UserAccountThread;
import com.galdador.newone.android.tasks.UserAddThread;
import com.galdador.newoner.android.R;

import org.pribeno.ROLocation;

@SuppressLint("NewApi")
public abstract class Settings extends RootActivity {
    private final int HASH_CODE = Settings.class.hashCode();
    private enum State {
		NORMAL,
		SETTING,
		EDITTING
	}
	private int oldSectionSize;
	private State m_state;
	private Context m_context;
    /**
     * Progress dialog and busy flag are shared by both handlers, which dismiss and reset them on
     * every message they receive.
     */
    private ProgressDialog m_progress;
    private boolean inProcessing = false;
    private ROLocation[] m_locations;
    private void setPlayVideoSetting(boolean playvideo) {
        SharedPreferences.Editor p = getSharedPreferences("CustPrefs", Context.MODE_PRIVATE).edit();
        p.putBoolean("video", playvideo);
        p.commit();
    }

    @Override
    protected void getExtrasFromIntent() {
        super.getExtrasFromIntent();
        if (getIntent() != null) {
            getIntent().getBooleanExtra("loginPanel", false);
        }
    }

    /**
     * The base setup runs first, then the whole panel is built; drawPage is the only place the
     * layout is inflated.
     */
    @Override
    protected void init() {
        super.init();
        drawPage();

    }

    /**
     * Raises the mask's alpha by 0.5 from its current value over 300 ms, so the backdrop fades in
     * as the panel opens.
     */
    public void ApiLevelFormask(LinearLayout ll){
        ll.animate().alphaBy(0.5f).setDuration(300).start();
    }

    /**
     * Takes the shared row-sizing listener, so the cache row follows the same height rule as the
     * rows built in drawPage.
     */
    protected void ClearCache(View.OnLayoutChangeListener layoutChangeListener) {
        LinearLayout clearCache = (LinearLayout) findViewById(R.id.frm_clearcache);
        clearCache.addOnLayoutChangeListener(layoutChangeListener);
        clearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The positive button starts clearing; the negative button does nothing beyond
                // letting the dialog close.
                showSimpleDialog("\u662f\u5426\u78ba\u5b9a\u8981\u6e05\u9664\u66ab\u5b58\u8cc7\u6599\uff0c\u91cb\u653e\u5132\u5b58\u7a7a\u9593\uff1f", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgressDialog("\u6e05\u9664\u4e2d\uff0c\u8acb\u7a0d\u5f85\u3002\u3002\u3002\u3002\u3002");
                        // The 100 ms delay lets the progress dialog appear before the clearing
                        // runs, since it is posted to the root view and so runs on the UI thread.
                        getRootView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The database cache is cleared first, then cached files; the
                                // success dialog's button closes the panel through finished() with
                                // no next screen.
                                getImplemetationHolder().getROContentManager().clearDbCache(getOneDbadapter());
                                getImplemetationHolder().purgeCachedFile();
                                showSimpleDialog("\u8cc7\u6599\u6e05\u9664\u6210\u529f\uff01", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finished();
                                    }
                                });
                            }

                        }, 100);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
            }
        });
    }

    /**
     * Fills the login lines from the current user: with a user it shows their email and a logout
     * label, without one a not-logged-in text and the account title. Always returns null.
     */
    protected String MemberLogin() {
        TextView tv_login_user = (TextView)findViewById(R.id.tv_login_user);
        TextView tv_login_text = (TextView)findViewById(R.id.tv_login_text);
        if(getImplemetationHolder().getOneConfig().getOneUser() != null) {
            tv_login_user.setText(new StringBuilder().append("會員帳號：").append(getImplemetationHolder().getOneConfig().getOneUser().getEmail()).toString());
            tv_login_text.setText("登出會員");
        } else {
            tv_login_user.setText("尚未登入會員");
            tv_login_text.setText(R.string.title_account);
        }

        // Tapping the user line shows the issued service ID from the variable store in a dialog
        // whose button only closes it.
        tv_login_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSimpleDialog(new StringBuilder().append("服務識別碼： ").append(getImplemetationHolder().getVariableStore().getIssuedID()).toString(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
            }
        });
        return null;
    }

    /**
     * The mask is the area outside the panel; tapping it closes the panel, and on Ice Cream
     * Sandwich or later it also fades in.
     */
    protected void SetSwitchPage() {
        LinearLayout ll_mask = (LinearLayout) findViewById(R.id.ll_mask);
        ll_mask.setOnClickListener(closeClickListener);
        if (Utils.checkApiLevel(Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
            ApiLevelFormask(ll_mask);
        }
    }

    /**
     * Each call resets the theme and content view, so all views and listeners are recreated and
     * the slide-in replays. It is called again after logout and after a success message in either
     * handler.
     */
    protected void drawPage() {
        setTheme(R.style.Transparent);
        setContentView(R.layout.setting_bw);
        m_context = this;
        SetSwitchPage();
        LinearLayout ll_content = (LinearLayout)findViewById(R.id.ll_content_panal);
        // The panel width is set before the slide-in, so the animation uses the final size.
        layoutwidth(ll_content);
        if (Utils.checkApiLevel(Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
            ApiLevelForpanal(ll_content);
        }
        MemberLogin();
        // Shared by all five rows: on each layout change the row's height becomes a fifth of its
        // width, e.g. 1000 px wide gives 200 px.
        View.OnLayoutChangeListener listener= new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                v.getLayoutParams().height = v.getWidth() / 5;
            }
        };
        LinearLayout member = (LinearLayout) findViewById(R.id.frm_member);
        member.addOnLayoutChangeListener(listener);
        member.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a user logged in: confirm, then clear the user while keeping its payment
                // channel, and redraw. Otherwise close this panel and open Member.
                if(getImplemetationHolder().getOneConfig().getOneUser() != null) {
                    showSimpleDialog("是否確定要登出",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getImplemetationHolder().getOneConfig().setUser(null, getImplemetationHolder().getOneConfig().getOneUser().getPaymentChannel());
                            drawPage();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismissAlertDialog();
                        }
                    });
                } else {
                    Intent it = new Intent(m_context, Member.class);
                    finished(it);
                }
            }
        });

        LinearLayout about = (LinearLayout) findViewById(R.id.frm_about);
        about.addOnLayoutChangeListener(listener);
        // The about, privacy and payment rows each close the panel and open AboutUs with a
        // different bundled HTML asset passed as the "url" extra.
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Intent i = new Intent(m_context, AboutUs.class);
                i.putExtra("url", "file:///android_asset/about.html");
                finished(i);
            }
        });

        LinearLayout member_privacy= (LinearLayout) findViewById(R.id.frm_member_privacy);
        member_privacy.addOnLayoutChangeListener(listener);
        member_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(m_context, AboutUs.class);
                i.putExtra("url", "file:///android_asset/private.html");
                finished(i);
            }
        });

        LinearLayout payment = (LinearLayout) findViewById(R.id.frm_payment);
        payment.addOnLayoutChangeListener(listener);
        payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(m_context, AboutUs.class);
                i.putExtra("url", "file:///android_asset/rule.html");
                finished(i);
            }
        });

        ClearCache(listener);

    }

	/**
	 * Closes the panel without opening another screen.
	 */
	void finished() {
		finished(null);
	}

	/** @param nextIntent - can be NULL if spinning to the parent is desired */
	public void finished(final Intent nextIntent) {
		if(Utils.checkApiLevel(Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
			LinearLayout llMask = (LinearLayout)findViewById(R.id.ll_mask);
			llMask.animate().alpha(0.0f).setDuration(200).start();
			LinearLayout llcontent = (LinearLayout)findViewById(R.id.ll_content_panal);

			llcontent.animate().xBy(llcontent.getWidth()*-1).setDuration(200).setListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}
				@Override
				public void onAnimationRepeat(Animator animation) {

				}
				@Override
				public void onAnimationEnd(Animator animation) {
					// If the activity is already finishing, this end callback does nothing, so a
					// repeated close does not finish or start the next screen twice.
					if (isFinishing())
						return;
					finish();
					if (nextIntent != null) {
						startActivity(nextIntent);
						overridePendingTransition(R.anim.fade_in, 0);
					} else {
						overridePendingTransition(0, 0);
					}
				}
				@Override
				public void onAnimationCancel(Animator animation) {
				}
			}).start();
		} else {
			finish();
			if (nextIntent != null)
				startActivity(nextIntent);
		}
	}

    /**
     * Places the panel one window width to the left, e.g. x = -1080 on a 1080 px screen, then
     * animates x to 0 over 500 ms.
     */
    public void ApiLevelForpanal(LinearLayout ll){
        ll.setX(-Utils.getWindowSize().x);
        ll.animate().x(0).setDuration(500).start();
    }

    /**
     * Width is 85% of the window, e.g. 1080 px gives 918 px. The params are changed in place and
     * take effect at the next layout pass.
     */
    public void layoutwidth (LinearLayout ll){
        ViewGroup.LayoutParams lp = ll.getLayoutParams();
        lp.width = (int) (Utils.getWindowSize().x * 0.85);
    }

	@Override
	public void onBackPressed() {
		finished(null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// the menu key closes the panel like the back key
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	/**
	 * A right swipe closes the panel and reports the gesture as handled.
	 */
	@Override
	protected Boolean onSwipeRight() {
		super.onSwipeRight();
		finished(null);
		return true;
	}

	/**
	 * Set on the mask by SetSwitchPage.
	 */
	private View.OnClickListener closeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finished(null);
		}
	};


	/**
	 * Left empty because drawPage sets the content view.
	 */
	@Override
	protected void setThisContentView() {
	}
	
	/**
	 * Registration results: what 512 with arg1 equal to UserAddThread's class hash code shows the
	 * confirmation message and redraws. Any what other than 1 shows msg.obj, cast to String, in an
	 * OK dialog, while what 1 shows nothing.
	 */
	private Handler handler_register = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 512) {
				if (msg.arg1 == UserAddThread.class.hashCode()) {
					alertMessage("申請件已送出，請於收到認證信函後完成註冊手續，\n在成為" +getResources().getString(R.string.name_about) + "會員後您將可以登入會員閱讀會員限定文章。", 3000);
					drawPage();
				}
			} else if (msg.what != 1) {
				new AlertDialog.Builder(m_context).setMessage((String)msg.obj)
						.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
			}
			if(m_progress != null) {
				m_progress.dismiss();
				m_progress = null;
			}
			inProcessing = false;
		}
	};



    /**
     * Same message scheme for the account thread. On success it slides the switcher back to its
     * first child, shows the current user's email as the last account, then redraws the page.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 512) {
                if (msg.arg1 == UserAccountThread.class.hashCode()) {
                    ViewSwitcher view = (ViewSwitcher) findViewById(R.id.vs_setting);
                    view.setInAnimation(m_context, R.anim.slide_right_in);
                    view.setOutAnimation(m_context, R.anim.slide_out_left);
                    view.setDisplayedChild(0);
                    TextView txtView = (TextView) findViewById((R.id.tv_last_account));
                    txtView.setText(getImplemetationHolder().getOneConfig().getOneUser().getEmail());
                    txtView.setVisibility(View.VISIBLE);
                    drawPage();
                }
            } else if (msg.what != 1) {
                new AlertDialog.Builder(m_context).setMessage((String)msg.obj)
                        .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
            if(m_progress != null) {
                m_progress.dismiss();
                m_progress = null;
            }
            inProcessing = false;
        }
    };



}
