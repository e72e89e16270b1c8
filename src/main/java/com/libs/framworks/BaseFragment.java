/*
 * Base fragment for a framework: it wraps each subclass's view in a gesture-reporting
 * BaseLinearLayout and offers dialog, text-to-speech and streamed-audio helpers. Every lifecycle
 * override is final and calls super plus a matching hook ending in Base, so subclasses extend
 * those hooks instead. Dialog calls go to a BaseActivity, either the host or the one in the global
 * current-activity weak reference, mostly posted to the main looper. Speech runs speak(), the
 * voice-data check, onActivityResult, onInit and then speakNext, which the utterance listener
 * calls again for each chunk. Audio prepares on a background thread and shares preparingPlayer
 * with stopPlay to decide who releases a player.
 */
package com.libs.framworks;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galdador.interfaces.IBaseLinearLayoutListener;
import com.galdador.interfaces.PlayingStatus;
import com.galdador.logger.Utils.ILocationListener;
import com.galdador.logger.Utils.Utils;
import com.libs.utils.ImplemetationHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BaseFragment extends Fragment implements ILocationListener, FragmentManager.OnBackStackChangedListener, IBaseLinearLayoutListener, TextToSpeech.OnInitListener {
    // Dims a touched view and fades it back in when the touch ends
    public View.OnTouchListener onLinkTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(final View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setAlpha(0.3f);
                v.requestLayout();
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // Animating from getAlpha() instead of a fixed 0.3 starts the fade from whatever
                // alpha the view has at release time.
                ValueAnimator animator = ValueAnimator.ofFloat(v.getAlpha(), 1.0f);
                animator.setDuration(500L);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Float value = (Float) animation.getAnimatedValue();
                        v.setAlpha(value);
                        v.requestLayout();
                    }
                });
                animator.start();
            }
            // Returning false leaves the event unconsumed, so the view's own touch and click
            // handling still runs after the alpha change.
            return false;
        }
    };
    /**
     * Runtime name of the concrete subclass, not of BaseFragment; getTAG returns it.
     */
    final protected String className = this.getClass().getName();
    /**
     * Set in onCreate, or in onResume if still null; isFocused and setActionBarInit read it.
     */
    protected WeakReference<Activity> activityRef;
    /**
     * Back-stack size seen at the previous onBackStackChanged; a larger new size means a push,
     * anything else a pop.
     */
    protected int backStackCount = 0;
    protected View majorView;
    /**
     * True from onResume until onPause; reported through isForgroundActive.
     */
    boolean foregroundActive = false;
    /**
     * Stays null until the voice-data check passes in onActivityResult; speak() uses null to
     * decide whether setup is still needed.
     */
    TextToSpeech tts;
    /**
     * Request code for the voice-data check; onActivityResult treats any result with this code as
     * that check.
     */
    private int MY_DATA_CHECK_CODE = 0;
    /**
     * Chunks still to be spoken. speakNext takes from the front, and the utterance listener reads
     * it on the engine's callback thread.
     */
    ArrayList<String> speechQueue;

    /**
     * Lazily generated root-view id, written under rootViewIDKey on save and read back in
     * onCreate.
     */
    Integer baseFragmentId;
    /**
     * Current player, or null when none is loaded; getCurrentPlayingStatus reports nonInitialized
     * for null.
     */
    MediaPlayer mediaPlayer;
    /**
     * Holds the same object as mediaPlayer while its prepare() is still running in the background.
     * It is cleared by the posted main-thread callback, by stopPlay or by a failed prepare.
     */
    private MediaPlayer preparingPlayer;

    /**
     * Removes this fragment from its manager during onDestroy. It uses commit() while added and
     * commitAllowingStateLoss otherwise. If commit throws, for example after state was saved, it
     * retries allowing state loss and ignores a second failure.
     */
    private void recycleFragment() {
        int fragments = getFragmentManager().getFragments().size();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.remove(this);
        try {
            if (isAdded())
                fragmentTransaction.commit();
            else {
                fragmentTransaction.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            try {
                fragmentTransaction.commitAllowingStateLoss();
            } catch (Exception re) {

            }
        }
    }

    /**
     * Splits the input into regex matches and the text between them, keeping their order.
     * Pattern.split yields the between-parts and the matcher walks the matches in the same order.
     * Each match is inserted after the part it followed (removeSymbol true) or appended to it
     * (false). Example with the Latin-run pattern: "你好 abc 再見" splits to ["你好","再見"]; the match "
     * abc " gives ["你好"," abc ","再見"], or ["你好 abc ","再見"] when false.
     */
    ArrayList<String> splitText(String inputString, String regex, boolean removeSymbol) {
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(inputString);
        String[] split = p.split(inputString);
        ArrayList<String> result = new ArrayList<>();
        result.addAll(Arrays.asList(split));
        for (int i = 0; i < result.size(); i++)
            if (m.find()) {
                if (removeSymbol) {
                    // Moving i onto the inserted match makes the next pass pair the next find()
                    // with the next between-part, not with the match just added.
                    i++;
                    result.add(i, m.group());
                } else {
                    result.set(i, result.get(i) + m.group());
                }
            }
        return result;
    }

    /**
     * Shorthand with an empty title and no cancel listener, icon or key listener; the second flag
     * is false.
     */
    protected void showProgressDialog(String message, Boolean cancelAble) {
        showProgressDialog("", message, cancelAble, false, null, null, null);
    }

    protected void showProgressDialog(String message, Boolean cancelAble, Boolean cancellable) {
        showProgressDialog("", message, cancelAble, cancellable, null, null, null);
    }

    /**
     * Does nothing while detached; otherwise the host is cast to BaseActivity, so a different host
     * type throws ClassCastException.
     */
    protected void showProgressDialog(String title, String message, Boolean cancelAble, Boolean cancellable, DialogInterface.OnCancelListener cancelListener, Drawable drawable, DialogInterface.OnKeyListener onKeyListener) {
        if (getActivity() != null)
            ((BaseActivity) getActivity()).showProgressDialog(title, message, cancelAble, cancellable, cancelListener, drawable, onKeyListener);
    }

    /**
     * Uses find(), so one ASCII letter, period, comma, exclamation mark or space anywhere is
     * enough. "你好" gives false, "你好 " gives true.
     */
    boolean containsLatinText(String s) {
        String pattern = "[a-zA-Z.,! ]+";
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(s);
        return m.find();
    }

    /**
     * Speaks and removes only the first chunk; each following chunk is sent from the listener's
     * onDone. It is synchronized because onDone calls it off the UI thread while speak() may call
     * it too. An empty list does nothing.
     */
    synchronized void speakNext(ArrayList<String> strings) {
        if (strings.size() > 0) {
            String speech = strings.get(0);
            strings.remove(0);
            // splitSpeechText chunks are either pure Latin runs or text with none of those
            // characters, so each chunk gets one language.
            if (containsLatinText(speech)) {
                tts.setLanguage(Locale.ENGLISH);
            } else {
                tts.setLanguage(Locale.CHINESE);
            }
            // ASCII and full-width percent signs and one term are rewritten to fixed Chinese text,
            // and newlines become repeated full-width full stops, before the engine sees the
            // chunk.
            speech = speech.replaceAll("%", "個百分比");
            speech = speech.replaceAll("％", "個百分比");
            speech = speech.replaceAll("執行長", "執行掌");
            speech = speech.replace("\n", "。。。");

            // The Bundle overload of speak exists from API 21; the HashMap overload serves the
            // other branch. Every chunk carries the same utterance id, so the listener follows the
            // queue rather than the id.
            if (Utils.checkApiLevel(21)) {
                Bundle myHashAlarm = new Bundle();
                myHashAlarm.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "TEST");
                // QUEUE_ADD appends to whatever the engine is already saying instead of
                // interrupting it.
                tts.speak(speech, TextToSpeech.QUEUE_ADD, myHashAlarm, "TEST");
            } else {
                HashMap<String, String> myHashAlarm = new HashMap();
                myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "TEST");
                tts.speak(speech, TextToSpeech.QUEUE_ADD, myHashAlarm);
            }
        }
    }

    /**
     * Called on every buffering update of the player, so it can fire many times for one playback.
     */
    public void onPlayPrepared() {

    }

    /**
     * Called when audio finishes, when the speech queue runs dry and from stopSpeaking.
     */
    public void onPlayCompletion() {
    }

    /**
     * Both the speech and audio paths post this to the main looper before calling it.
     */
    public void onPlayStart() {
    }

    /**
     * Default shows a fixed Chinese toast; speech errors and failed audio preparation reach it.
     */
    public void onPlayError(Exception ex) {
        Utils.toastText("網路連線錯誤或音頻不存在", false);
    }

    /**
     * MediaPlayer error variant; playAudio's listener returns false after it, so MediaPlayer then
     * also calls the completion listener.
     */
    public void onPlayError(MediaPlayer mp, int what, int extra) {
        Utils.toastText("網路連線錯誤或音頻不存在", false);
    }

    /**
     * Runs before a new audio player is built and before the first speech setup.
     */
    public void onPlayPrepare() {
    }

    public void alertMessage(String message) {
        alertMessage(null, message, null, true);
    }

    public void alertMessage(String message, Boolean isCancelable) {
        alertMessage(null, message, null, isCancelable);
    }

    public void alertMessage(String message, Integer iconID) {
        alertMessage(null, message, iconID, true);
    }

    public void alertMessage(String title, String message) {
        alertMessage(title, message, null, true);
    }

    public void alertMessage(String title, String message, Boolean isCancelable) {
        alertMessage(title, message, null, isCancelable);
    }

    public void alertMessage(String title, String message, Integer iconID) {
        alertMessage(title, message, iconID, true);
    }

    /**
     * Every alertMessage overload ends here. The alert goes to the activity in the global
     * current-activity weak reference, which must be a BaseActivity, not necessarily this
     * fragment's host.
     */
    public void alertMessage(String title, String message, Integer iconID, Boolean isCancelable) {
        ((BaseActivity) com.libs.utils.Utils.getCurrentActivityWkRef().get()).alertMessage(title, message, iconID, isCancelable);
    }

    /**
     * Shows each message from BaseActivity.popRegisteredAutoMessage as an alert 500 ms later, on a
     * Handler bound to the calling thread's looper. The activity check runs when posting, and the
     * delayed task reads the weak reference again. onAttach and left or right swipes call this.
     */
    protected void showRegisteredMessages() {
        for (String s : BaseActivity.popRegisteredAutoMessage()) {
            if (Utils.getAppContext() != null && com.libs.utils.Utils.getCurrentActivityWkRef() != null && com.libs.utils.Utils.getCurrentActivityWkRef().get() != null)
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((BaseActivity) com.libs.utils.Utils.getCurrentActivityWkRef().get()).alertMessage(s);
                    }
                }, 500);
        }
    }

    protected void showProgressDialog(String message) {
        showProgressDialog("", message, false, false, null, null, null);
    }

    /**
     * The system answers in onActivityResult with MY_DATA_CHECK_CODE, and a pass there builds the
     * engine.
     */
    void checkTtsData() {
        Intent checkIntent = new Intent();
        checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        startActivityForResult(checkIntent, MY_DATA_CHECK_CODE);
    }

    /**
     * The first call has no engine yet. It shows the init dialog, launches the voice-data check
     * and stores the split text. Speaking actually starts in onInit once the engine is ready.
     * Later calls replace the stored queue with the new text and speak it at once.
     */
    protected void speak(String text) {
        if (tts == null) {
            onPlayPrepare();
            showProgressDialog("語音引擎初始化中", true);
            checkTtsData();
            speechQueue = splitSpeechText(text);
        } else {
            // Replacing the queue drops chunks left from earlier text. Speech already given to the
            // engine keeps playing, and the new first chunk is queued after it because speakNext
            // uses QUEUE_ADD.
            speechQueue = splitSpeechText(text);
            speakNext(speechQueue);
        }
    }

    /**
     * Detach plus attach in one transaction destroys this fragment's view and creates it again,
     * running onDestroyView through onCreateView.
     */
    public void callRefresh() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.detach(this);
        transaction.attach(this);
        transaction.commit();
    }

    /**
     * Makes each Latin run its own chunk so speakNext can set the language per chunk.
     */
    ArrayList<String> splitSpeechText(String inputText) {
        return splitText(inputText, "[a-zA-Z.,! ]+", true);
    }

    /**
     * Subclasses returning true bypass most of onCreate, the wrapping in onCreateView, and all of
     * onViewCreated and onResume.
     */
    boolean shouldSkipSetup() {
        return false;
    }

    /**
     * Posting to the main looper lets callers on any thread use it. The activity is looked up when
     * the post runs, and nothing happens if the reference is gone.
     */
    public void dismissAlertDialog() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (com.libs.utils.Utils.getCurrentActivityWkRef() != null && com.libs.utils.Utils.getCurrentActivityWkRef().get() != null)
                    ((BaseActivity) com.libs.utils.Utils.getCurrentActivityWkRef().get()).dismissAlertDialog();
            }
        });
    }

    /**
     * Same lookup pattern as dismissAlertDialog; onInit calls this as soon as the engine reports a
     * status.
     */
    public void dismissDialog() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (com.libs.utils.Utils.getCurrentActivityWkRef() != null && com.libs.utils.Utils.getCurrentActivityWkRef().get() != null)
                    ((BaseActivity) com.libs.utils.Utils.getCurrentActivityWkRef().get()).dismissDialog();
            }
        });
    }

    /**
     * Shows the fragment in the container in place of the function page: the "functionFragment"
     * entry and everything above it are popped right away, then the transaction begun before the
     * pop replaces the container and records the new entry under tag.
     */
    public void replaceFunctionFragment(int containerId, Fragment fragment, String tag) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // If no entry named functionFragment exists, the pop does nothing and the replace still
        // goes ahead.
        fm.popBackStackImmediate("functionFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        ft.replace(containerId, fragment, tag);
        ft.addToBackStack(tag);
        ft.commit();
    }

    public void dismissProgressDialog() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (com.libs.utils.Utils.getCurrentActivityWkRef() != null && com.libs.utils.Utils.getCurrentActivityWkRef().get() != null)
                    ((BaseActivity) com.libs.utils.Utils.getCurrentActivityWkRef().get()).dismissProgressDialog();
            }
        });
    }

    /**
     * False before the engine exists.
     */
    protected boolean isSpeaking() {
        return (tts != null && tts.isSpeaking());
    }

    protected void onPrepareView() {
    }

    public boolean fragmentback() {
        return false;
    }

    /**
     * Calls the completion hook before stop() and leaves speechQueue unchanged; only speak()
     * replaces it.
     */
    protected void stopSpeaking() {
        if (tts != null) {
            onPlayCompletion();
            tts.stop();
        }
    }

    /**
     * Depth-first search that returns the first Toolbar in child order, or null. An exception
     * during the walk also gives null.
     */
    public ViewGroup getActionBar(View v) {
        try {
            if (v instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) v;
                if (group instanceof Toolbar) {
                    return group;
                }
                for (int i = 0; i < group.getChildCount(); i++) {
                    ViewGroup res = getActionBar(group.getChildAt(i));
                    if (res != null)
                        return res;
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Searches from the window's decor view, so it can find a Toolbar anywhere in the activity,
     * not only in this fragment. It needs an attached activity.
     */
    public ViewGroup getActionbar() {
        return getActionBar(getActivity().getWindow().getDecorView());
    }

    /**
     * Generated once and cached, so repeated calls and the saved-state round trip give the same
     * id.
     */
    public Integer getBaseFragmentID() {
        if (baseFragmentId == null)
            baseFragmentId = Utils.generateViewId();
        return baseFragmentId;
    }

    public void stopPlay() {
        if (mediaPlayer != null) {
            // A player still preparing is released by its preparing thread once prepare() returns.
            boolean preparing = mediaPlayer == preparingPlayer;
            if (!preparing)
                mediaPlayer.stop();
            // Listeners are cleared even for a player still preparing, so its later callbacks no
            // longer reach this fragment's hooks.
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnBufferingUpdateListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.setOnInfoListener(null);
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnSeekCompleteListener(null);
            mediaPlayer.setOnTimedTextListener(null);
            mediaPlayer.setOnVideoSizeChangedListener(null);
            if (!preparing)
                mediaPlayer.release();
            // With preparingPlayer cleared, the pending main-thread callback in playAudio sees a
            // mismatch and releases the preparing player itself.
            preparingPlayer = null;
            mediaPlayer = null;
            // Runs only when a player existed.
            onStopPlay();
        }
    }

    /**
     * A player that is paused, still preparing or finished reports stop; only isPlaying() true
     * gives isPlaying.
     */
    public PlayingStatus getCurrentPlayingStatus() {
        if (mediaPlayer == null)
            return PlayingStatus.nonInitialized;
        else if (mediaPlayer.isPlaying())
            return PlayingStatus.isPlaying;
        else
            return PlayingStatus.stop;
    }

    /**
     * Null when detached or when the host is not a BaseActivity.
     */
    public ImplemetationHolder getImplemetationHolder() {
        FragmentActivity activity = getActivity();
        if (activity != null && BaseActivity.class.isAssignableFrom(activity.getClass()))
            return ((BaseActivity) activity).getImplemetationHolder();
        return null;
    }

    /**
     * Keeps the last BaseFragment met in getFragments() order, skipping null slots; null if there
     * is none.
     */
    public BaseFragment getLastBaseFragment() {
        BaseFragment res = null;
        for (Fragment f : getFragmentManager().getFragments())
            if (f != null) {
                if (BaseFragment.class.isAssignableFrom(f.getClass()))
                    res = (BaseFragment) f;
            }
        return res;
    }

    public View getMajorView() {
        return majorView;
    }

    public void setMajorView(View majorView) {
        this.majorView = majorView;
    }

    /**
     * Unwraps a NoSaveStateFrameLayout, matched by simple class name, to its first child.
     * Otherwise it returns getView() unchanged, which can be null.
     */
    public View getRootView() {
        View v = super.getView();
        if (v != null && v.getClass().getSimpleName().equals("NoSaveStateFrameLayout"))
            return ((ViewGroup) v).getChildAt(0);
        return v;
    }

    public String getTAG() {
        return className;
    }

    /**
     * Hides the keyboard only when the focused view is not an EditText. With an EditText focused,
     * or no focus at all, it leaves the keyboard as it is.
     */
    public void hideKeyboard() {
        if (getActivity() != null) {
            View v = getActivity().getCurrentFocus();
            if (v != null && !EditText.class.isAssignableFrom(
                    v.getClass()))
                ((InputMethodManager) getActivity().getSystemService(
                        Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                        v.getWindowToken(), 0);
        }
    }

    /**
     * Needs the fragment added and the activity still referenced. After that the activity passes
     * unless it is finishing and, where checkApiLevel(17) holds, also destroyed.
     */
    public boolean isFocused() {
        boolean result = isAdded() &&
                activityRef != null && activityRef.get() != null &&
                (!activityRef.get().isFinishing() || !Utils.checkApiLevel(17) || !activityRef.get().isDestroyed());
        return result;
    }

    @Override
    public boolean isForgroundActive() {
        return foregroundActive;
    }

    @Override
    public Boolean onActionCancel() {
        return false;
    }

    @Override
    public Boolean onActionDown() {
        return false;
    }

    @Override
    public Boolean onActionMove(float moveStartX, float moveStartY, float newX, float newY) {
        return false;
    }

    @Override
    public Boolean onActionUp() {
        return false;
    }

    /**
     * Calls super first, then the hook; most lifecycle overrides below follow this order.
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onActivityCreatedBase(savedInstanceState);
    }

    public void onActivityCreatedBase(Bundle savedInstanceState) {

    }

    /**
     * The subclass hook sees every result first, including the voice-data check. A subclass
     * request using code 0 also enters the branch below.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onActivityResultBase(requestCode, resultCode, data);
        if (requestCode == MY_DATA_CHECK_CODE) {
            // On a pass the engine is built with this fragment as its init listener, so onInit
            // starts the stored queue.
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                // 成功
                // 可以使用 TTS 來說話
                tts = new TextToSpeech(getActivity(), this);
                tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                    @Override
                    public void onDone(String utteranceId) {
                        // Runs on the engine's callback thread and chains the next chunk directly;
                        // only the hook calls are posted to the main looper.
                        if (speechQueue.size() > 0) {
                            speakNext(speechQueue);
                        } else {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    onPlayCompletion();//於主執行緒
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(final String utteranceId) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                onPlayError(new Exception(utteranceId));
                                // Emptying the queue makes the next onDone report completion
                                // instead of speaking more.
                                speechQueue = new ArrayList<>();
                            }
                        });
                    }

                    @Override
                    public void onStart(String utteranceId) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                onPlayStart();
                            }
                        });
                    }
                });
            } else {
                // 失敗
                // 請讓使用者安裝 TTS
                Intent installIntent = new Intent();
                // Without voice data the system installer opens and tts stays null, so the next
                // speak() runs the check again.
                installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installIntent);
            }
        }
    }

    public void onActivityResultBase(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Scheduled before the subclass hook, so pending messages appear about 500 ms after
        // attach.
        showRegisteredMessages();
        onAttachBase(activity);
    }

    public void onAttachBase(Activity activity) {

    }

    public boolean onBackPressed() {
        return false;
    }

    /**
     * Every BaseFragment that has a view registers, so each one gets this call and judges its own
     * position.
     */
    @Override
    public final void onBackStackChanged() {
        boolean forward = false;
        if (getActivity() != null && getFragmentManager() != null) {
            // Example: with a count going from 2 to 3, forward is true. If more than two fragments
            // exist and this one sits second from the end of getFragments(), it pauses.
            forward = getFragmentManager().getBackStackEntryCount() > backStackCount;
            backStackCount = getFragmentManager().getBackStackEntryCount();
            if (forward && getFragmentManager().getFragments().size() > 2 && getFragmentManager().getFragments().get(getFragmentManager().getFragments().size() - 2) == this)
                onPauseFragment();
            // On a pop or an unchanged count, only the last BaseFragment in the manager resumes.
            if (!forward && getLastBaseFragment() == this)
                onResumeFragment();
        } else {
            // Without an activity or manager, forward stays false and only onPopFragment runs
            // before the common tail.
            onPopFragment();
        }
        // The keyboard is hidden one second later, on a Handler for the calling thread, whichever
        // direction the change went.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                hideKeyboard();
            }
        }, 1000);
        onBackStackChangedBase(forward);
    }

    public void onBackStackChangedBase(boolean forward) {

    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        onConfigurationChangedBase(configuration);
    }

    public void onConfigurationChangedBase(Configuration configuration) {

    }

    @Override
    public final boolean onContextItemSelected(MenuItem menuItem) {
        Boolean res = onContextItemSelectedBase(menuItem);
        // A null from the hook defers to the default handling; any non-null Boolean is returned as
        // is. onCreateAnimation and onOptionsItemSelected work the same way.
        return (res == null) ? super.onContextItemSelected(menuItem) : res;
    }

    public Boolean onContextItemSelectedBase(MenuItem menuItem) {
        return null;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Runs before the skip check, so the app context is set even when setup is skipped;
        // getActivity() must be non-null here.
        Utils.setAppContext(getActivity().getApplication());
        if (shouldSkipSetup())
            return;
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
        activityRef = new WeakReference<>(getActivity());
        // Reads the id written by onSaveInstanceState before the hook runs; Bundle.getInt gives 0
        // when the key is missing.
        if (savedInstanceState != null)
            baseFragmentId = savedInstanceState.getInt("rootViewIDKey");
        onCreateBase(savedInstanceState);
    }

    @Override
    public final Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation res = onCreateAnimationBase(transit, enter, nextAnim);
        return (res == null) ? super.onCreateAnimation(transit, enter, nextAnim) : res;
    }

    public Animation onCreateAnimationBase(int transit, boolean enter, int nextAnim) {
        return null;
    }

    public void onCreateBase(Bundle savedInstanceState) {

    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        onCreateContextMenuBase(menu, v, menuInfo);
    }

    public void onCreateContextMenuBase(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        onCreateOptionsMenuBase(menu, inflater);
    }

    public void onCreateOptionsMenuBase(Menu menu, MenuInflater inflater) {

    }

    /**
     * The subclass view, or the default one, becomes majorView inside a BaseLinearLayout that
     * fills its parent and reports gestures here. The wrapper, not the subclass view, is what
     * getView() returns.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        onPrepareView();
        if (shouldSkipSetup())
            return getMajorView();
        BaseLinearLayout baseView = new BaseLinearLayout(getActivity());
        baseView.setEventListener(this);
        baseView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        View v = onCreateViewBase(inflater, container, savedInstanceState);
        if (v != null)
            setMajorView(v);
        else
            setMajorView(super.onCreateView(inflater, container, savedInstanceState));
        // Detaching majorView from an old parent lets the same view be placed again after
        // recreation; addView throws if a child already has a parent.
        if (getMajorView() != null && getMajorView().getParent() != null)
            ((ViewGroup) getMajorView().getParent()).removeView(getMajorView());
        baseView.addView(getMajorView());
        // Removing before adding keeps a single registration per fragment when onCreateView runs
        // again.
        getFragmentManager().removeOnBackStackChangedListener(this);
        getFragmentManager().addOnBackStackChangedListener(this);
        // The window-focus listener API exists from level 18; it forwards to the
        // onWindowFocusChanged hook.
        if (Utils.checkApiLevel(18))
            baseView.getViewTreeObserver().addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
                @Override
                public void onWindowFocusChanged(boolean hasFocus) {
                    BaseFragment.this.onWindowFocusChanged(hasFocus);
                }
            });
        return baseView;
    }

    public View onCreateViewBase(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The hook runs before teardown, so audio, speech and the manager registration still exist
        // when it runs.
        onDestroyBase();
        stopPlay();
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        getFragmentManager().removeOnBackStackChangedListener(this);
        // Removes this fragment from the manager as the last step of destruction.
        recycleFragment();
    }

    public void onDestroyBase() {

    }

    @Override
    public final void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
        onDestroyOptionsMenuBase();
    }

    public void onDestroyOptionsMenuBase() {

    }

    @Override
    public final void onDestroyView() {
        // Clears the touch listener on the view getRootView returns, before super tears the view
        // down.
        getRootView().setOnTouchListener(null);
        super.onDestroyView();
        onDestroyViewBase();
    }

    public void onDestroyViewBase() {

    }

    @Override
    public final void onDetach() {
        super.onDetach();
        onDetachBase();
    }

    public void onDetachBase() {

    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        onHiddenChangedBase(hidden);
    }

    public void onHiddenChangedBase(boolean hidden) {

    }

    @Override
    public final void onInflate(Activity activity, AttributeSet attributeSet, Bundle savedInstanceState) {
        super.onInflate(activity, attributeSet, savedInstanceState);
        onInflateBase(activity, attributeSet, savedInstanceState);
    }

    public void onInflateBase(Activity activity, AttributeSet attributeSet, Bundle savedInstanceState) {

    }

    /**
     * Dismisses the dialog first. Speech starts only if Chinese is exactly LANG_AVAILABLE; a
     * result such as LANG_COUNTRY_AVAILABLE goes to the error toast. A status other than SUCCESS
     * or ERROR leaves error empty, so no toast appears.
     */
    @Override
    public void onInit(int status) {
        dismissDialog();
        String error = "";
        if (status == TextToSpeech.SUCCESS) {
            int result = tts.isLanguageAvailable(Locale.CHINESE);
            if (result == TextToSpeech.LANG_AVAILABLE) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onPlayStart();
                    }
                });
                // speakNext runs at once, while onPlayStart is only posted, so the hook can run
                // after speech has begun.
                speakNext(speechQueue);
            } else {
                error = "未偵測到中文發音語音系統，請確認手機裝置已完成TTS設置。";
            }
        } else if (status == TextToSpeech.ERROR) {
            error = "語音系統無法初始化完成，請確認手機裝置已完成TTS設置。";
        }
        if (!error.isEmpty())
            Utils.toastText(error, true);
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        onLowMemoryBase();
    }

    public void onLowMemoryBase() {

    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        Boolean res = onOptionsItemSelectedBase(menuItem);
        return (res == null) ? super.onOptionsItemSelected(menuItem) : res;
    }

    public Boolean onOptionsItemSelectedBase(MenuItem menuItem) {
        return null;
    }

    @Override
    public final void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
        onOptionsMenuClosedBase(menu);
    }

    public void onOptionsMenuClosedBase(Menu menu) {

    }

    @Override
    public final void onPause() {
        super.onPause();
        // Cleared before the hooks so they already see the fragment as inactive.
        foregroundActive = false;
        onPauseBase();
        // Also reached from onBackStackChanged when another fragment is pushed above this one.
        onPauseFragment();
    }

    public void onPauseBase() {

    }

    public void onPauseFragment() {

    }

    public void onPausePlay() {

    }

    public void onPrepareOptionsMenuBase(Menu menu) {

    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        onPrepareOptionsMenuBase(menu);
    }

    @Override
    public void onProviderDisabled(String str) {

    }

    @Override
    public void onProviderEnabled(String str) {

    }

    public void onPopFragment() {

    }

    @Override
    public final void onResume() {
        if (shouldSkipSetup()) {
            return;
        }
        String logText = "onResume(" + getClass().getName() + ")";
        super.onResume();
        // Fills the reference when onCreate did not.
        if (activityRef == null && getActivity() != null)
            activityRef = new WeakReference<>(getActivity());
        // Only a BaseActivity host gets reQueryInventoryAsync.
        if (BaseActivity.class.isAssignableFrom(activityRef.get().getClass()))
            ((BaseActivity) activityRef.get()).reQueryInventoryAsync();
        foregroundActive = true;
        onResumeBase();
        // In develop mode, starts the delayed leaf-view count and toast.
        if (Utils.getDevelopMode())
            scheduleLevelCheck();
        onResumeFragment();
    }

    public void onResumeBase() {

    }

    public void onResumeFragment() {
        // Reapplies BaseActivity night mode to the host's root view 100 ms later; the cast
        // requires a BaseActivity host. Overrides that skip super lose this.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (getActivity() != null)
                    BaseActivity.setNightMode(((BaseActivity) getActivity()).getRootView());
            }
        }, 100);
    }

    public void onResumePlay() {

    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Unlike most hooks, this one runs before super. The id is written last, and
        // getBaseFragmentID generates one if needed, so a value is always stored.
        onSaveInstanceStateBase(outState);
        super.onSaveInstanceState(outState);
        outState.putInt("rootViewIDKey", getBaseFragmentID());
    }

    public void onSaveInstanceStateBase(Bundle outState) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public final void onStart() {
        super.onStart();
        onStartBase();
    }

    public void onStartBase() {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public final void onStop() {
        super.onStop();
        onStopBase();
    }

    public void onStopBase() {

    }

    public void onStopPlay() {

    }

    @Override
    public Boolean onSwipeButtomIn() {
        return false;
    }

    @Override
    public Boolean onSwipeDown() {
        return false;
    }

    @Override
    public Boolean onSwipeLeft() {
        // Left and right swipes also show any registered messages; the default result is false.
        showRegisteredMessages();
        return false;
    }

    @Override
    public Boolean onSwipeLeftIn() {
        return false;
    }

    @Override
    public Boolean onSwipeRight() {
        showRegisteredMessages();
        return false;
    }

    @Override
    public Boolean onSwipeRightIn() {
        return false;
    }

    @Override
    public Boolean onSwipeTopIn() {
        return false;
    }

    @Override
    public Boolean onSwipeUp() {
        return false;
    }

    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        if (shouldSkipSetup())
            return;
        // A root without an id gets the generated one, kept across recreation through
        // rootViewIDKey; Android saves hierarchy state only for views with ids.
        if (view.getId() == View.NO_ID)
            view.setId(getBaseFragmentID());
        super.onViewCreated(view, savedInstanceState);
        // setActionBarInit runs 200 ms later and only if the fragment is still added.
        getRootView().postDelayed(new Runnable() {
                                      public void run() {
                                          if (isAdded())
                                              setActionBarInit();
                                      }
                                  }, 200L
        );
        onViewCreatedBase(view, savedInstanceState);
    }

    public void onViewCreatedBase(View view, Bundle savedInstanceState) {

    }

    @Override
    public final void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        onViewStateRestoredBase(savedInstanceState);
    }

    public void onViewStateRestoredBase(Bundle savedInstanceState) {

    }

    public void onWindowFocusChanged(boolean windowVisibility) {

    }

    @Override
    public boolean onZoomPinchEnd(MotionEvent e, float sizeFactor, float scaleFactor) {
        return false;
    }

    @Override
    public boolean onZoomPinchStart(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onZoomPinching(MotionEvent e, float sizeFactor, float scaleFactor) {
        return false;
    }

    public void pausePlay() {
        // onPausePlay is called only when a player exists.
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            onPausePlay();
        }
    }

    public void playAudio(final String url) {
        // An empty URL returns silently; no network returns with a toast. Otherwise stopPlay runs
        // first, so at most one player is current.
        if (TextUtils.isEmpty(url))
            return;
        if (!Utils.hasNetwork()) {
            Utils.toastText("未開啟網路", false);
            return;
        }
        stopPlay();
        onPlayPrepare();
        mediaPlayer = new MediaPlayer();
        // The final local lets the background and posted callbacks check whether this player is
        // still current after stopPlay or a newer playAudio has replaced it.
        final MediaPlayer player = mediaPlayer;
        preparingPlayer = player;
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            /**
             * 播放完成觸發
             */
            public void onCompletion(MediaPlayer mp) {
                onPlayCompletion();
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                // Every buffering update calls the prepared hook; the empty prepared listener does
                // nothing.
                onPlayPrepared();
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                onPlayError(mp, what, extra);
                return false;
            }
        });
        // prepare() blocks while the stream loads, so it runs on a background thread. start() is
        // posted to the main thread and runs only if the view still exists. Otherwise the player
        // stays prepared but never starts.
        new MyThread(new Runnable() {
            String urlToPlay = url;

            @Override
            public void run() {
                try {
                    player.setDataSource(urlToPlay);
                    player.prepare();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // A mismatch means stopPlay, or a newer playAudio through it, ran
                            // during prepare and left this player unreleased, so it is released
                            // here.
                            if (preparingPlayer != player) {
                                player.release();
                                return;
                            }
                            preparingPlayer = null;
                            if (getView() != null) {
                                onPlayStart();
                                player.start();
                            }
                        }
                    });
                } catch (final Exception ex) {
                    // On failure the player is released and the field cleared, so stopPlay and
                    // getCurrentPlayingStatus treat the player as absent.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // The fields are cleared only if no newer player has replaced this
                            // one; the failed player is released either way.
                            if (mediaPlayer == player) {
                                mediaPlayer = null;
                                preparingPlayer = null;
                            }
                            player.release();
                            if (getView() != null)
                                onPlayError(ex);
                        }
                    });
                }
            }
        }).start();
    }

    public void resumePlay() {
        // Calls start() on the current player if one exists, then onResumePlay.
        if (mediaPlayer != null) {
            mediaPlayer.start();
            onResumePlay();
        }
    }

    public void setActionBarInit() {
        if (activityRef != null && activityRef.get() != null && !isVisible()) {
        }
    }

    public void setSwipeInterceptDirection(int direction) {
        ((BaseLinearLayout) getView()).setSwipeInterceptDirection(direction);
    }

    public void showSimpleDialog(String content) {
        showSimpleDialog(content, null, null);
    }

    public void showSimpleDialog(String content, DialogInterface.OnClickListener positiveButtonListener) {
        showSimpleDialog(content, positiveButtonListener, null);
    }

    public void showSimpleDialog(String content, DialogInterface.OnClickListener positiveButtonListener, DialogInterface.OnClickListener negativeButtonListener) {
        showSimpleDialog(content, null, positiveButtonListener, null, negativeButtonListener);
    }

    public void showSimpleDialog(String content, String positiveTtile, DialogInterface.OnClickListener positiveButtonListener, String negativeTitle, DialogInterface.OnClickListener negativeButtonListener) {
        ((BaseActivity) com.libs.utils.Utils.getCurrentActivityWkRef().get()).showSimpleDialog(content, positiveTtile, positiveButtonListener, negativeTitle, negativeButtonListener);
    }

    // In develop mode, reports the deepest view count of this fragment after a delay
    void scheduleLevelCheck() {
        // Sleeps on a background thread, not the UI thread. getView() is read after the 5 s sleep,
        // so a view destroyed by then is skipped.
        new MyThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // getRootView() here is the window's root, so the count covers the whole window,
                // not only this fragment.
                if (getView() != null)
                    logViewLevels(getView().getRootView());
            }
        }).start();
    }

    /**
     * Running count of leaf views that logViewLevels never resets, so a second check keeps
     * counting from the previous total.
     */
    int viewLevel = 0;

    /**
     * Counts leaf (non-ViewGroup) views depth-first and schedules a check for each, one second
     * later on the main looper. Only the task whose snapshot equals the final count shows a toast.
     * Example: three leaves post snapshots 1, 2 and 3; when they run viewLevel is 3, so only the
     * third shows 3.
     */
    void logViewLevels(View v) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                logViewLevels(group.getChildAt(i));
            }
        } else {
            viewLevel++;
            int viewLevelTemp = viewLevel;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    String fragmentName = BaseFragment.this.getClass().getName();
                    String levelText = "viewLevelTemp:(" + viewLevelTemp + ")  runningViewLevel:(" + viewLevel + ")";
                    if (viewLevelTemp == viewLevel)
                        Utils.toastText("FragmentName:(" + BaseFragment.this.getClass().getName() + ")" + "  MaxViewLevel: " + viewLevel, false);
                }
            }, 1000);
        }
    }

}
