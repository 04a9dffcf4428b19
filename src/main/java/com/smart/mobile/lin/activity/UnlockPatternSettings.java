/*
 * Runs a pattern screen in two modes chosen by the "requestCode" extra. With no extra it only
 * checks a drawn pattern against the saved one and opens UnlockModeSettings on a match. A supplied
 * code shows the staged interface, and code 4 records a new pattern, asks for it again and then
 * saves it. The listener built in the constructor receives each finished drawing and moves the
 * Stage, and setStage copies that stage's header, button states and input setting onto the views.
 * onClick advances or resets the stage from the two buttons, and the stage and first pattern
 * survive recreation through onSaveInstanceState.
 */
package com.smart.mobile.lin.activity;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.library.common.core.util.data.prefs.store.PrefsHelper;
import com.smart.mobile.lin.pattern.LockPatternView;
import com.smart.mobile.lin.pattern.PatternHelper;
import com.smart.mobile.lin.pattern.locker.pro.R;
import com.smart.mobile.lin.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class UnlockPatternSettings extends PreferenceActivity
  implements View.OnClickListener
{
  protected TextView statusText;
  /**
   * First valid drawing of at least 4 cells, held until the confirming drawing is compared with it
   * by equals; null before that and after Retry.
   */
  protected List<LockPatternView.PatternCell> chosenPattern = null;
  private LockPatternView lockPatternView;
  private Button confirmButton;
  private Button retryButton;
  private PatternHelper patternStorage;
  /**
   * Current step; onSaveInstanceState stores its ordinal, so reordering the Stage constants
   * changes which stage a restored screen shows.
   */
  private Stage stage = Stage.Introduction;
  private final List<LockPatternView.PatternCell> presetCells;
  /**
   * -1 means no extra was passed and the screen runs in check-only mode.
   */
  private int requestCode = -1;

  public UnlockPatternSettings()
  {
    this.presetCells = new ArrayList<>();
    // Clears the drawn cells; resetPatternAfterDelay posts it with a delay so a wrong pattern
    // stays visible briefly.
    this.clearPatternTask = new Runnable()
    {
      @Override
      public final void run()
      {
        UnlockPatternSettings.this.lockPatternView.clearPattern();
      }
    };
    this.patternListener = new LockPatternView.PatternListener()
    {
      @Override
      public final void onPatternStart()
      {
        // Drops a pending clear so a pattern being drawn is not wiped mid-stroke, and disables
        // both buttons until the drawing ends.
        UnlockPatternSettings.this.lockPatternView.removeCallbacks(UnlockPatternSettings.this.clearPatternTask);
        UnlockPatternSettings.this.statusText.setText(R.string.pattern_recoding_inprogress);
        UnlockPatternSettings.this.retryButton.setEnabled(false);
        UnlockPatternSettings.this.confirmButton.setEnabled(false);
      }

      @Override
      public final void onPatternCleared()
      {
        UnlockPatternSettings.this.lockPatternView.removeCallbacks(UnlockPatternSettings.this.clearPatternTask);
      }

      @Override
      public final void onPatternDetected(List<LockPatternView.PatternCell> pattern)
      {
        if (pattern != null)
          // request code 4 records a new pattern; any other code checks the saved one
          if (requestCode != 4)
          {
            if (PatternHelper.checkPattern(pattern))
            {
              AppUtils.launchActivity(UnlockPatternSettings.this, UnlockModeSettings.class, true);
            }
            else
            {
              // A failed attempt shorter than 4 cells shows the minimum-length message with 4 as
              // its argument; a longer one shows the generic message.
              if (pattern.size() < 4)
                UnlockPatternSettings.this.statusText.setText(getString(R.string.pattern_incorrect_too_short, 4));
              else
                UnlockPatternSettings.this.statusText.setText(R.string.pattern_save_confirm);
              UnlockPatternSettings.this.lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
              // The attempt is drawn in the wrong style, then cleared after 2 seconds so the user
              // can draw again.
              UnlockPatternSettings.this.resetPatternAfterDelay();
            }
          }
          else if ((stage != Stage.NeedToConfirm) && (stage != Stage.ConfirmWrong))
          {
            // Only Introduction and ChoiceTooShort accept a first drawing; setStage turns input
            // off in FirstChoiceValid and ChoiceConfirmed, so reaching here in those stages is
            // treated as a broken state.
            if ((stage != Stage.Introduction) && (stage != Stage.ChoiceTooShort))
              throw new IllegalStateException("Unexpected stage " + stage + " when entering the pattern.");
            // Example: 3 cells lead to ChoiceTooShort with Retry offered; 5 cells are copied into
            // a new list in chosenPattern, and FirstChoiceValid enables Continue.
            if (pattern.size() < 4)
            {
              UnlockPatternSettings.this.setStage(Stage.ChoiceTooShort);
            }
            else
            {
              UnlockPatternSettings.this.chosenPattern = new ArrayList<>(pattern);
              UnlockPatternSettings.this.setStage(Stage.FirstChoiceValid);
            }
          }
          else if (UnlockPatternSettings.this.chosenPattern == null)
          {
            throw new IllegalStateException("null chosen pattern in stage 'need to confirm");
          }
          else if (UnlockPatternSettings.this.chosenPattern.equals(pattern))
          {
            UnlockPatternSettings.this.setStage(Stage.ChoiceConfirmed);
          }
          else
          {
            UnlockPatternSettings.this.setStage(Stage.ConfirmWrong);
          }
      }
    };
  }

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.pattern_settings);
    ActionBar actionBar = getActionBar();
    actionBar.setDisplayUseLogoEnabled(true);
    actionBar.setDisplayHomeAsUpEnabled(true);
    // Before API 14 the container gets a black background at alpha 153 of 255, about 60% opacity.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
      findViewById(R.id.psw_bg).setBackgroundColor(Color.argb(153, 0, 0, 0));
    this.presetCells.add(LockPatternView.PatternCell.of(0, 0));
    this.presetCells.add(LockPatternView.PatternCell.of(0, 1));
    this.presetCells.add(LockPatternView.PatternCell.of(1, 1));
    this.presetCells.add(LockPatternView.PatternCell.of(2, 1));
    this.presetCells.add(LockPatternView.PatternCell.of(2, 2));
    if (getIntent().hasExtra("requestCode"))
      this.requestCode = getIntent().getIntExtra("requestCode", 1);
    this.lockPatternView = ((LockPatternView)findViewById(R.id.lock_pattern));
    this.statusText = ((TextView)findViewById(R.id.pattern_text));
    this.lockPatternView.setOnPatternListener(this.patternListener);
    this.lockPatternView.setInStealthMode(false);
    patternStorage = new PatternHelper(this);
    confirmButton = ((Button)findViewById(R.id.confirm_btn));
    retryButton = ((Button)findViewById(R.id.retry_btn));
    confirmButton.setOnClickListener(this);
    retryButton.setOnClickListener(this);
    lockPatternView.clearPattern();
    lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
    if (this.requestCode != -1)
    {
      // Any supplied request code starts the record/check flow at Introduction, even codes other
      // than 4; a recreated screen goes back to its saved stage and first pattern.
      String saved = savedInstanceState == null ? null : savedInstanceState.getString("chosenPattern");
      if (saved != null)
        chosenPattern = PatternHelper.stringToPattern(saved);
      // The saved ordinal is turned back into a Stage, and chosenPattern is rebuilt by
      // stringToPattern, the reverse of patternToString.
      setStage(savedInstanceState == null ? Stage.Introduction : Stage.values()[savedInstanceState.getInt("uiStage")]);
    }
    else
    {
      this.statusText.setText(R.string.pattern_save_confirm);
      lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
      // The buttons keep their space but cannot be seen in check-only mode.
      this.confirmButton.setVisibility(View.INVISIBLE);
      this.retryButton.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * The action bar's up arrow opens MainActivity; the event is still passed to super afterwards.
   */
  public boolean onMenuItemSelected(int featureId, MenuItem item)
  {
    switch (item.getItemId())
    {
    case android.R.id.home:
      AppUtils.launchActivity(this, MainActivity.class, true);
    }
    return super.onMenuItemSelected(featureId, item);
  }

  protected void onDestroy()
  {
    super.onDestroy();
    patternStorage = null;
  }

  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    outState.putInt("uiStage", stage.ordinal());
    if (chosenPattern != null)
      outState.putString("chosenPattern", PatternHelper.patternToString(chosenPattern));
  }

  /**
   * Back opens MainActivity through AppUtils instead of the default back handling.
   */
  public void onBackPressed()
  {
    AppUtils.launchActivity(this, MainActivity.class, true);
  }

  /**
   * Applies a stage's table entry to the views: header text (ChoiceTooShort's takes the minimum of
   * 4 as a format argument), the retry button hidden for Gone or else given its text and enabled
   * state, the confirm button's text and enabled state, and whether the grid takes input. Display
   * mode is reset to Correct first, so only ChoiceTooShort and ConfirmWrong end in the wrong style
   * and schedule a clear.
   */
  private void setStage(Stage newStage)
  {
    stage = newStage;
    if (newStage == Stage.ChoiceTooShort)
      statusText.setText(getString(newStage.headerResId, 4));
    else
      statusText.setText(newStage.headerResId);
    if (newStage.leftButton == FooterButton.Gone)
    {
      retryButton.setVisibility(View.GONE);
    }
    else
    {
      retryButton.setVisibility(View.VISIBLE);
      retryButton.setText(newStage.leftButton.textResId);
      retryButton.setEnabled(newStage.leftButton.enabled);
    }
    confirmButton.setText(newStage.rightButton.textResId);
    confirmButton.setEnabled(newStage.rightButton.enabled);
    if (newStage.patternEnabled)
      lockPatternView.enableInput();
    else
      lockPatternView.disableInput();
    lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
    switch (stage)
    {
    case Introduction:
      // Introduction and NeedToConfirm both start from an empty grid.
      lockPatternView.clearPattern();
      break;
    case ChoiceTooShort:
      lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
      resetPatternAfterDelay();
      break;
    case NeedToConfirm:
      lockPatternView.clearPattern();
      break;
    case ConfirmWrong:
      lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
      resetPatternAfterDelay();
    case FirstChoiceValid:
    case ChoiceConfirmed:
    }
  }

  private final Runnable clearPatternTask;

  /**
   * Removing before posting keeps at most one clear pending, so repeated errors restart the 2000
   * ms delay instead of stacking clears.
   */
  private void resetPatternAfterDelay()
  {
    lockPatternView.removeCallbacks(clearPatternTask);
    lockPatternView.postDelayed(clearPatternTask, 2000L);
  }

  public void onClick(View v)
  {
    switch (v.getId())
    {
    case R.id.retry_btn:
      // The retry button's meaning comes from the stage: Retry discards the first pattern and
      // starts over, and Cancel leaves for UnlockModeSettings. Every Stage uses one of these two,
      // so the exception is reached only if the table changes.
      if (stage.leftButton == FooterButton.Retry)
      {
        this.chosenPattern = null;
        lockPatternView.clearPattern();
        setStage(Stage.Introduction);
      }
      else if (stage.leftButton == FooterButton.Cancel)
      {
        AppUtils.launchActivity(this, UnlockModeSettings.class, true);
      }
      else
      {
        throw new IllegalStateException("left footer button pressed, but stage of " + stage + " doesn't make sense");
      }
      break;
    case R.id.confirm_btn:
      // Continue is enabled only in FirstChoiceValid and Confirm only in ChoiceConfirmed; the
      // disabled variants used by the other stages keep clicks from reaching these checks.
      if (stage.rightButton == ConfirmButton.Continue)
      {
        if (stage != Stage.FirstChoiceValid)
          throw new IllegalStateException("expected ui stage " + Stage.FirstChoiceValid + " when button is " + ConfirmButton.Continue);
        setStage(Stage.NeedToConfirm);
      }
      else if (stage.rightButton == ConfirmButton.Confirm)
      {
        if (stage != Stage.ChoiceConfirmed)
        {
          throw new IllegalStateException("expected ui stage " + Stage.ChoiceConfirmed + " when button is " + ConfirmButton.Confirm);
        }
        else
        {
          // Only chosenPattern, which matched the confirming drawing, is saved; key_pin is then
          // set to an empty string and key_password_pattern to "pattern" before returning to
          // MainActivity.
          PatternHelper.saveLockPattern(chosenPattern);
          PrefsHelper.putString(this, "key_pin", "");
          PrefsHelper.putString(this, "key_password_pattern", "pattern");
          AppUtils.launchActivity(this, MainActivity.class, true);
        }
      }
      else if (stage.rightButton == ConfirmButton.Ok)
      {
        lockPatternView.clearPattern();
        lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
        setStage(Stage.Introduction);
      }
    }
  }

  private LockPatternView.PatternListener patternListener;

  /**
   * Text and enabled state for the confirm button; each label has an enabled and a disabled
   * variant, so a stage can show the next action before it is available.
   */
  enum ConfirmButton
  {
    Continue(R.string.pattern_continue_text, true),
    ContinueDisabled(R.string.pattern_continue_text, false),
    Confirm(R.string.pattern_confirm, true),
    ConfirmDisabled(R.string.pattern_confirm, false),
    Ok(android.R.string.ok, true);

    final int textResId;
    final boolean enabled;

    private ConfirmButton(int textResId, boolean enabled)
    {
      this.textResId = textResId;
      this.enabled = enabled;
    }
  }

  /**
   * Text and enabled state for the retry button; Gone's -1 text is never read, because setStage
   * hides the button before reading any text.
   */
  enum FooterButton
  {
    Cancel(R.string.pattern_cancel_text, true),
    CancelDisabled(R.string.pattern_cancel_text, false),
    Retry(R.string.pattern_retry_text, true),
    RetryDisabled(R.string.pattern_retry_text, false),
    Gone(-1, false);

    final int textResId;
    final boolean enabled;

    private FooterButton(int textResId, boolean enabled)
    {
      this.textResId = textResId;
      this.enabled = enabled;
    }
  }

  /**
   * One row per step of recording: header text, retry and confirm button states, and whether the
   * grid accepts drawing. The usual path is Introduction, ChoiceTooShort as needed,
   * FirstChoiceValid, Continue to NeedToConfirm, ConfirmWrong as needed, ChoiceConfirmed, then
   * Confirm saves.
   */
  public enum Stage
  {
    Introduction(R.string.pattern_draw_tips, UnlockPatternSettings.FooterButton.Cancel, UnlockPatternSettings.ConfirmButton.ContinueDisabled, -1, true),
    ChoiceTooShort(R.string.pattern_incorrect_too_short, UnlockPatternSettings.FooterButton.Retry, UnlockPatternSettings.ConfirmButton.ContinueDisabled, -1, true),
    FirstChoiceValid(R.string.pattern_recorded, UnlockPatternSettings.FooterButton.Retry, UnlockPatternSettings.ConfirmButton.Continue, -1, false),
    NeedToConfirm(R.string.pattern_need_to_confirm, UnlockPatternSettings.FooterButton.Cancel, UnlockPatternSettings.ConfirmButton.ConfirmDisabled, -1, true),
    ConfirmWrong(R.string.pattern_save_confirm, UnlockPatternSettings.FooterButton.Cancel, UnlockPatternSettings.ConfirmButton.ConfirmDisabled, -1, true),
    ChoiceConfirmed(R.string.pattern_confirmed_header, UnlockPatternSettings.FooterButton.Cancel, UnlockPatternSettings.ConfirmButton.Confirm, -1, false);

    final int headerResId;
    final UnlockPatternSettings.FooterButton leftButton;
    final UnlockPatternSettings.ConfirmButton rightButton;

    public static Stage[] copyValues()
    {
      return values().clone();
    }

    final boolean patternEnabled;

    private Stage(int headerResId, UnlockPatternSettings.FooterButton leftButton, UnlockPatternSettings.ConfirmButton rightButton, int secondaryResId, boolean patternEnabled)
    {
      this.headerResId = headerResId;
      this.leftButton = leftButton;
      this.rightButton = rightButton;
      this.patternEnabled = patternEnabled;
    }
  }
}
