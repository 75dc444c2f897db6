/*
 * A panorama settings dialog that loads each value from VisionPlusActivity.settings into a seek
 * bar and a label. The user changes a value by dragging the bar, tapping minus or plus, or holding
 * minus or plus to repeat the step. Every path goes through one setter per setting, which turns
 * bar progress into the real value and redraws the bar and label. The setter also refreshes
 * dependent state: the column count enables the width controls, width and column count together
 * enable the nadir controls, and most setters refresh the play/stop label, which shows a picture
 * count from the activity. onStart loads the controls before it attaches listeners, and
 * updateProgress lets outside code move the progress bar from any thread.
 */
package com.alnetra.visionplus;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;

import com.alnetra.visionplus.util.RepeatTouchListener;
import com.mibelio.litchifordji.R;

/**
 * Dialog for panorama settings. Every control writes straight into
 * VisionPlusActivity.settings, and each setter clamps its value before storing it and
 * updating its bar and label.
 */
public class PanoDialogFragment extends DialogFragment implements OnClickListener, OnTouchListener {

	private LinearLayout panoLayout;	
	private ProgressBar progressBar;
	private Button playStopButton;
	
	private Spinner modeSpinner;
	private Spinner captureStrategySpinner;
	private Spinner gridPatternSpinner;
	private LinearLayout settingsModeLayout;
	
	private ImageView closeImage;
	
	/**
	 * Each numeric setting uses four views: a seek bar whose progress may be offset from the
	 * stored value, a label showing the stored value, and minus and plus buttons that step it.
	 */
	private SeekBar numPicSeekBar;
	private TextView numPicText;
	private ImageView numPicMinus;
	private ImageView numPicPlus;
	
	private SeekBar numRowsSeekBar;
	private TextView numRowsText;
	private ImageView numRowsMinus;
	private ImageView numRowsPlus;
	
	private SeekBar heightSeekBar;
	private TextView heightText;
	private ImageView heightMinus;
	private ImageView heightPlus;
	
	private SeekBar widthSeekBar;
	private TextView widthText;
	private ImageView widthMinus;
	private ImageView widthPlus;
	
	private SeekBar nadirSeekBar;
	private TextView nadirText;
	private ImageView nadirMinus;
	private ImageView nadirPlus;
	
	private SeekBar timerAddSeekBar;
	private TextView timerAddText;
	private ImageView timerAddMinus;
	private ImageView timerAddPlus;
	
	private SeekBar timerBeforeSeekBar;
	private TextView timerBeforeText;
	private ImageView timerBeforeMinus;
	private ImageView timerBeforePlus;
	
	/**
	 * Called from dismiss() before the dialog closes; while null, nobody is notified.
	 */
	private DismissListener dismissListener;

	public PanoDialogFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the DialogFragment attaches the returned view itself.
		View v = inflater.inflate(R.layout.pano_dlg, container, false);
		bindViews(v);
        return v;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Controls are reloaded from settings on every start, so values changed while the dialog
		// was stopped appear again. On the first start this loading runs before any listener is
		// attached, and the seek bar listeners ignore changes made by code in any case, because
		// they act only when fromUser is true.
		initControls();
		setupListeners();
	}

	@Override
	public void dismiss() {
		// The listener hears about the dismissal before the fragment is removed.
		if (dismissListener != null)
			dismissListener.onDismiss(this);
		// dismissAllowingStateLoss does not throw when the activity has already saved its state,
		// and the back stack pop below is guarded against the same case.
		super.dismissAllowingStateLoss();

		try{
			if (getFragmentManager() != null) {
				getFragmentManager().popBackStack();
			}
		} catch (IllegalStateException e) {
			// Ignored if the state has already been saved.
		}
	}

	private void bindViews(View v) {		
		// The casts assume that pano_dlg holds views of these types under these ids. A wrong type
		// fails here with ClassCastException, while a missing id leaves a null field that fails
		// later in initControls or setupListeners.
		panoLayout = (LinearLayout)v.findViewById(R.id.dlg_pano_ly);
		playStopButton = (Button)v.findViewById(R.id.pano_playstop_btn);
		progressBar = (ProgressBar)v.findViewById(R.id.pano_progress);		
		modeSpinner = (Spinner)v.findViewById(R.id.pano_mode_sp);
        captureStrategySpinner = (Spinner)v.findViewById(R.id.pano_capstrat_sp);
        gridPatternSpinner = (Spinner)v.findViewById(R.id.pano_gridpattern_sp);
		settingsModeLayout = (LinearLayout)v.findViewById(R.id.pano_settings_mode_ly);	
		
		closeImage = (ImageView)v.findViewById(R.id.dlg_pano_titlebar_close_img);
		
		numPicSeekBar = (SeekBar)v.findViewById(R.id.pano_numpic_sb);
		numPicText = (TextView)v.findViewById(R.id.pano_numpic_tv);
		numPicMinus = (ImageView)v.findViewById(R.id.pano_numpic_minus);
		numPicPlus = (ImageView)v.findViewById(R.id.pano_numpic_plus);
		
		numRowsSeekBar = (SeekBar)v.findViewById(R.id.pano_numrows_sb);
		numRowsText = (TextView)v.findViewById(R.id.pano_numrows_tv);
		numRowsMinus = (ImageView)v.findViewById(R.id.pano_numrows_minus);
		numRowsPlus = (ImageView)v.findViewById(R.id.pano_numrows_plus);
		
		heightSeekBar = (SeekBar)v.findViewById(R.id.pano_height_sb);
		heightText = (TextView)v.findViewById(R.id.pano_height_tv);
		heightMinus = (ImageView)v.findViewById(R.id.pano_height_minus);
		heightPlus = (ImageView)v.findViewById(R.id.pano_height_plus);
		
		widthSeekBar = (SeekBar)v.findViewById(R.id.pano_width_sb);
		widthText = (TextView)v.findViewById(R.id.pano_width_tv);
		widthMinus = (ImageView)v.findViewById(R.id.pano_width_minus);
		widthPlus = (ImageView)v.findViewById(R.id.pano_width_plus);
		
		nadirSeekBar = (SeekBar)v.findViewById(R.id.pano_nadir_sb);
		nadirText = (TextView)v.findViewById(R.id.pano_nadir_tv);
		nadirMinus = (ImageView)v.findViewById(R.id.pano_nadir_minus);
		nadirPlus = (ImageView)v.findViewById(R.id.pano_nadir_plus);
		
		timerAddSeekBar = (SeekBar)v.findViewById(R.id.pano_timeradd_sb);
		timerAddText = (TextView)v.findViewById(R.id.pano_timeradd_tv);
		timerAddMinus = (ImageView)v.findViewById(R.id.pano_timeradd_minus);
		timerAddPlus = (ImageView)v.findViewById(R.id.pano_timeradd_plus);
		
		timerBeforeSeekBar = (SeekBar)v.findViewById(R.id.pano_timerbefore_sb);
		timerBeforeText = (TextView)v.findViewById(R.id.pano_timerbefore_tv);
		timerBeforeMinus = (ImageView)v.findViewById(R.id.pano_timerbefore_minus);
		timerBeforePlus = (ImageView)v.findViewById(R.id.pano_timerbefore_plus);
	}

	private void setupListeners() {
		// The root panel is registered as well, but onClick has no case for its id, so a tap on it
		// does nothing here.
		panoLayout.setOnClickListener(this);
		closeImage.setOnClickListener(this);
		
		numPicSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
	
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Releasing the thumb applies the final position once more; setNumColumns adds 1,
				// so progress 0..24 means 1..25 columns.
				setNumColumns(seekBar.getProgress(), true);
			}
	
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
	
			@Override
			public void onProgressChanged(SeekBar seekBar, int paramInt, boolean fromUser) {
				// Only drags act here. Progress set by code, including each setter's own
				// setProgress, arrives with fromUser false and is ignored.
				if (fromUser)
					setNumColumns(paramInt, true);
			}
		});
		numPicMinus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The step passes the current progress minus one with fromSeekBar true, so the
				// setter adds the 1 back. Progress 4 (5 columns) becomes 3, which gives 4 columns.
				// At progress 0 the clamp keeps 1 column.
				setNumColumns(numPicSeekBar.getProgress() - 1, true);
			}
		});
		// Holding the button repeats the step. The callback checks isAdded first, because
		// getActivity() returns null once the fragment is detached, and it posts the step with
		// runOnUiThread because the step changes views.
		numPicMinus.setOnTouchListener(new RepeatTouchListener(new RepeatTouchListener.OnRepeatListener() {
			@Override
			public void onRepeat() {
				if (isAdded())
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setNumColumns(numPicSeekBar.getProgress() - 1, true);
						}
					});
			}
		}));
		numPicPlus.setOnTouchListener(new RepeatTouchListener(new RepeatTouchListener.OnRepeatListener() {
			@Override
			public void onRepeat() {
				if (isAdded())
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setNumColumns(numPicSeekBar.getProgress() + 1, true);
						}
					});
			}
		}));
		numPicPlus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setNumColumns(numPicSeekBar.getProgress() + 1, true);
			}
		});
		
		numRowsSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Rows follow the same offset as columns: progress 0..10 means 1..11 rows.
				setNumRows(seekBar.getProgress(), true);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int paramInt, boolean fromUser) {
				if (fromUser)
					setNumRows(paramInt, true);
			}
		});
		numRowsMinus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setNumRows(numRowsSeekBar.getProgress() - 1, true);
			}
		});
		numRowsMinus.setOnTouchListener(new RepeatTouchListener(new RepeatTouchListener.OnRepeatListener() {
			@Override
			public void onRepeat() {
				if (isAdded())
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setNumRows(numRowsSeekBar.getProgress() - 1, true);
						}
					});
			}
		}));
		numRowsPlus.setOnTouchListener(new RepeatTouchListener(new RepeatTouchListener.OnRepeatListener() {
			@Override
			public void onRepeat() {
				if (isAdded())
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setNumRows(numRowsSeekBar.getProgress() + 1, true);
						}
					});
			}
		}));
		numRowsPlus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setNumRows(numRowsSeekBar.getProgress() + 1, true);
			}
		});
		
		heightSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Height progress is the stored height minus 10; setHeight adds the 10 back and
				// recomputes the bar maximum.
				setHeight(seekBar.getProgress(), true);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int paramInt, boolean fromUser) {
				if (fromUser)
					setHeight(paramInt, true);
			}
		});
		heightMinus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps one unit below the current value; the lower clamp in setHeight is 10.
				setHeight(heightSeekBar.getProgress() - 1, true);
			}
		});
		heightMinus.setOnTouchListener(new RepeatTouchListener(new RepeatTouchListener.OnRepeatListener() {
			@Override
			public void onRepeat() {
				if (isAdded())
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setHeight(heightSeekBar.getProgress() - 1, true);
						}
					});
			}
		}));
		heightPlus.setOnTouchListener(new RepeatTouchListener(new RepeatTouchListener.OnRepeatListener() {
			@Override
			public void onRepeat() {
				if (isAdded())
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setHeight(heightSeekBar.getProgress() + 1, true);
						}
					});
			}
		}));
		heightPlus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setHeight(heightSeekBar.getProgress() + 1, true);
			}
		});
		
		widthSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				setWidth(seekBar.getProgress(), true);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int paramInt, boolean fromUser) {
				if (fromUser)
					setWidth(paramInt, true);
			}
		});
		widthMinus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setWidth(widthSeekBar.getProgress() - 1, true);
			}
		});
		widthMinus.setOnTouchListener(new RepeatTouchListener(new RepeatTouchListener.OnRepeatListener() {
			@Override
			public void onRepeat() {
				if (isAdded())
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setWidth(widthSeekBar.getProgress() - 1, true);
						}
					});
			}
		}));
		widthPlus.setOnTouchListener(new RepeatTouchListener(new RepeatTouchListener.OnRepeatListener() {
			@Override
			public void onRepeat() {
				if (isAdded())
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setWidth(widthSeekBar.getProgress() + 1, true);
						}
					});
			}
		}));
		widthPlus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setWidth(widthSeekBar.getProgress() + 1, true);
			}
		});
		
		nadirSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				setNadirCount(seekBar.getProgress(), true);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int paramInt, boolean fromUser) {
				if (fromUser)
					setNadirCount(paramInt, true);
			}
		});
		nadirMinus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nadir progress equals the nadir count with no offset, so stepping changes the
				// count by exactly one within 0..4.
				setNadirCount(nadirSeekBar.getProgress() - 1, true);
			}
		});
		nadirMinus.setOnTouchListener(new RepeatTouchListener(new RepeatTouchListener.OnRepeatListener() {
			@Override
			public void onRepeat() {
				if (isAdded())
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setNadirCount(nadirSeekBar.getProgress() - 1, true);
						}
					});
			}
		}));
		nadirPlus.setOnTouchListener(new RepeatTouchListener(new RepeatTouchListener.OnRepeatListener() {
			@Override
			public void onRepeat() {
				if (isAdded())
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setNadirCount(nadirSeekBar.getProgress() + 1, true);
						}
					});
			}
		}));
		nadirPlus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setNadirCount(nadirSeekBar.getProgress() + 1, true);
			}
		});
		
		timerBeforeSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				setTimerBefore(seekBar.getProgress(), true);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int paramInt, boolean fromUser) {
				if (fromUser)
					setTimerBefore(paramInt, true);
			}
		});
		timerBeforeMinus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The timer buttons step by 50 instead of 1 because the bar spans 0..30000. From
				// 20, minus clamps to 0, and from 29980, plus clamps to 30000.
				setTimerBefore(timerBeforeSeekBar.getProgress()-50, true);
			}
		});
		timerBeforeMinus.setOnTouchListener(new RepeatTouchListener(new RepeatTouchListener.OnRepeatListener() {
			@Override
			public void onRepeat() {
				if (isAdded())
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setTimerBefore(timerBeforeSeekBar.getProgress()-50, true);
						}
					});
			}
		}));
		timerBeforePlus.setOnTouchListener(new RepeatTouchListener(new RepeatTouchListener.OnRepeatListener() {
			@Override
			public void onRepeat() {
				if (isAdded())
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setTimerBefore(timerBeforeSeekBar.getProgress()+50, true);
						}
					});
			}
		}));
		timerBeforePlus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setTimerBefore(timerBeforeSeekBar.getProgress()+50, true);
			}
		});
		
		timerAddSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				setTimerAdd(seekBar.getProgress(), true);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int paramInt, boolean fromUser) {
				if (fromUser)
					setTimerAdd(paramInt, true);
			}
		});
		timerAddMinus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setTimerAdd(timerAddSeekBar.getProgress()-50, true);
			}
		});
		timerAddMinus.setOnTouchListener(new RepeatTouchListener(new RepeatTouchListener.OnRepeatListener() {
			@Override
			public void onRepeat() {
				if (isAdded())
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setTimerAdd(timerAddSeekBar.getProgress()-50, true);
						}
					});
			}
		}));
		timerAddPlus.setOnTouchListener(new RepeatTouchListener(new RepeatTouchListener.OnRepeatListener() {
			@Override
			public void onRepeat() {
				if (isAdded())
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setTimerAdd(timerAddSeekBar.getProgress()+50, true);
						}
					});
			}
		}));
		timerAddPlus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setTimerAdd(timerAddSeekBar.getProgress()+50, true);
			}
		});
		
		modeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {				
			}
			
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The spinner position is stored directly as the mode, so the order of entries in
				// R.array.pano_settings_mode defines the stored values.
				VisionPlusActivity.settings.setPanoMode(arg2);
			}
		});

        captureStrategySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The capture strategy is likewise the spinner index into
                // R.array.pano_capture_strategies.
                VisionPlusActivity.settings.setPanoCapStrat(arg2);
            }
        });

        gridPatternSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // A grid pattern change also refreshes the start label, which shows the activity's
                // picture count; mode and capture strategy changes do not refresh it.
                VisionPlusActivity.settings.setPanoGridPattern(arg2);
                updateLabel();
            }
        });

		// The button only calls togglePano(false) on the activity; this handler does not change
		// the button text itself.
		playStopButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((VisionPlusActivity)getActivity()).togglePano(false);
			}
		});
    }

    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }
    
    /**
     * When fromSeekBar is true, v is 0-based bar progress; when false, v is a column count, as
     * when loading from settings. The range 1..25 matches the bar maximum of 24 set in
     * initControls. For example, a stored 0 clamps to 1 column at progress 0, which disables width
     * and forces nadirs to 0.
     */
    public void setNumColumns(int v, boolean fromSeekBar) {
    	// Seek bar progress starts at 0 for one column
    	if (fromSeekBar)
    		v += 1;
        v = Math.min(Math.max(v, 1), 25);
        VisionPlusActivity.settings.setNumPics(v);
        numPicSeekBar.setProgress(v-1);
        numPicText.setText(getString(R.string.pano_numcolumns_fmt, v));
        
        // Width controls are enabled only with more than one column; a single column keeps the
        // stored width but locks its controls.
        boolean b = v > 1;
        widthSeekBar.setEnabled(b);
        widthMinus.setEnabled(b);
        widthPlus.setEnabled(b);
        // The nadir rule depends on the column count, so it is checked again after the new count
        // is stored.
        updateNadirEnabled();
        updateLabel();
    }
    
    /**
     * Rows are clamped to 1..11, shown as progress 0..10, and the start label is refreshed.
     */
    public void setNumRows(int v, boolean fromSeekBar) {
    	if (fromSeekBar)
    		v += 1;
        v = Math.min(Math.max(v, 1), 11);
        VisionPlusActivity.settings.setPanoRows(v);
        numRowsSeekBar.setProgress(v-1);
        numRowsText.setText(getString(R.string.pano_numrows_fmt, v));
        updateLabel();
    }
    
    /**
     * The height range is recomputed from VisionTools on every call and written into the bar
     * maximum. The stored height runs from 10 to mx, and the bar shows it as progress minus 10.
     * For example, if the tilt values give mx = 100, the bar maximum is 90, progress 0 means 10
     * and progress 90 means 100.
     */
    public void setHeight(int v, boolean fromSeekBar) {
    	int offset = (int) VisionTools.minTiltAngle();
    	int mx = (int) VisionTools.modelMaxTilt() - offset;
    	heightSeekBar.setMax(mx - 10);
    	
    	if (fromSeekBar)
    		v += 10;
        v = Math.min(Math.max(v, 10), mx);
        VisionPlusActivity.settings.setPanoHeight(v);
        heightSeekBar.setProgress(v-10);
        heightText.setText(getString(R.string.pano_height_fmt, v));
        updateLabel();
    }
    
    /**
     * Width runs from 10 to 360 and is shown as progress 0..350. For example, progress 350 stores
     * 360, which enables nadirs when there is more than one column.
     */
    public void setWidth(int v, boolean fromSeekBar) {
    	if (fromSeekBar)
    		v += 10;
        v = Math.min(Math.max(v, 10), 360);
        VisionPlusActivity.settings.setPanoWidth(v);
        widthSeekBar.setProgress(v-10);
        widthText.setText(getString(R.string.pano_width_fmt, v));
        updateNadirEnabled();
        updateLabel();
    }
    
    /**
     * There is no offset here, so fromSeekBar is not used. The count is clamped to 0..4 and
     * written to settings even when it is forced to 0 by updateNadirEnabled.
     */
    public void setNadirCount(int v, boolean fromSeekBar) {
        v = Math.min(Math.max(v, 0), 4);
        VisionPlusActivity.settings.setPanoNadirs(v);
        nadirSeekBar.setProgress(v);
        nadirText.setText(getString(R.string.pano_nadirs_fmt, v));
        updateLabel();
    }
    
    /**
     * The same value goes to settings and to the bar unchanged. The label shows v / 1000, so 2500
     * displays as 2.5. Neither timer setter refreshes the start label.
     */
    public void setTimerBefore(int v, boolean fromSeekBar) {
        v = Math.min(Math.max(v, 0), 30000);
        VisionPlusActivity.settings.setPanoTimerBefore(v);
        timerBeforeSeekBar.setProgress(v);
        timerBeforeText.setText(getString(R.string.pano_timerbefore_v2_fmt, v / 1000f));
    }
    
    public void setTimerAdd(int v, boolean fromSeekBar) {
        v = Math.min(Math.max(v, 0), 30000);
        VisionPlusActivity.settings.setPanoTimerAdd(v);
        timerAddSeekBar.setProgress(v);
        timerAddText.setText(getString(R.string.pano_timeradd_v2_fmt, v / 1000f));
    }

    /**
     * Reads the static panoStatus. While it is RUNNING the button reads stop; otherwise it shows
     * the start text formatted with the activity's picture count. It touches a view, so
     * updateLabel runs it on the UI thread.
     */
    private void updatePlayStopLabel() {
        if (VisionPlusActivity.panoStatus == VisionPlusActivity.PANO_STATUS.RUNNING) {
            playStopButton.setText(getString(R.string.stop));
        } else {
    		int nPics = ((VisionPlusActivity)getActivity()).getPanoPictureCount();
            playStopButton.setText(getString(R.string.pano_start_fmt, nPics));
        }
    }
    
    /**
     * Nadirs are allowed only with a width of exactly 360 and more than one column. Otherwise the
     * count is set to 0 through setNadirCount, which also writes 0 into settings, so the earlier
     * count is not kept. For example, width 180 with 8 columns disables the controls and stores 0
     * nadirs.
     */
    public void updateNadirEnabled() {
    	boolean b = VisionPlusActivity.settings.panoWidth == 360 && VisionPlusActivity.settings.numPics > 1;
        nadirSeekBar.setEnabled(b);
        nadirMinus.setEnabled(b);
        nadirPlus.setEnabled(b);
        if (!b) {
        	setNadirCount(0, false);
        }
    }

    /**
     * Callable from any thread; the update is posted to the UI thread. isAdded is checked again
     * inside the Runnable because the fragment may detach between posting and running. With no
     * activity, the update is dropped.
     */
    public void updateProgress(final int progress) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isAdded())
                        progressBar.setProgress(progress);
                }
            });
        }
    }
    
	@Override
	public void onClick(View v) {
		// Dispatches by view id; only the title bar close image is handled.
		switch (v.getId()) {
		case R.id.dlg_pano_titlebar_close_img:
			dismiss();
			break;
		}
	}
	
	/**
	 * Activity.runOnUiThread runs the label update at once when called on the UI thread and posts
	 * it otherwise, so the setters can call this from either thread.
	 */
	public void updateLabel() {
        getActivity().runOnUiThread(PanoDialogFragment.this::updatePlayStopLabel);
    }
	
	/**
	 * Each bar maximum is set before its setter because setProgress is limited by the current
	 * maximum, and the SeekBar default of 100 would cut width (350) and the timers (30000). Height
	 * sets its own maximum inside setHeight.
	 */
	public void initControls() {
		numRowsSeekBar.setMax(10);
		// setWidth runs before setNadirCount and setNumColumns, and its nadir check uses
		// settings.numPics as stored. If the check fails it writes 0 into settings, so
		// setNadirCount then reads 0. setNumColumns runs last and repeats the check with the
		// clamped column count.
		setNumRows(VisionPlusActivity.settings.panoRows, false);
		widthSeekBar.setMax(360 - 10);
		setWidth(VisionPlusActivity.settings.panoWidth, false);
		setHeight(VisionPlusActivity.settings.panoHeight, false);
		nadirSeekBar.setMax(4);
		setNadirCount(VisionPlusActivity.settings.panoNadirs, false);
		numPicSeekBar.setMax(24);
		setNumColumns(VisionPlusActivity.settings.numPics, false);
		
		timerAddSeekBar.setMax(30000);
		setTimerAdd(VisionPlusActivity.settings.panoTimerAdd, false);
		timerBeforeSeekBar.setMax(30000);
		setTimerBefore(VisionPlusActivity.settings.panoTimerBefore, false);
		
		// Each spinner is filled from a string array, and setSelection with animate false selects
		// the stored index.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this.getActivity(), R.array.pano_settings_mode, R.layout.custom_spinner_item);
		adapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
		modeSpinner.setAdapter(adapter);
		modeSpinner.setSelection(VisionPlusActivity.settings.panoMode, false);
		
		// The panorama mode row is shown only when Litchi.isInspireOrMatriceModel() returns true;
		// otherwise it is GONE and takes no space.
		settingsModeLayout.setVisibility(Litchi.isInspireOrMatriceModel() ? View.VISIBLE : View.GONE);

        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(this.getActivity(), R.array.pano_capture_strategies, R.layout.custom_spinner_item);
        adapter1.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
        captureStrategySpinner.setAdapter(adapter1);
        captureStrategySpinner.setSelection(VisionPlusActivity.settings.panoCapStrat, false);

        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(this.getActivity(), R.array.pano_gridpatterns, R.layout.custom_spinner_item);
        adapter2.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
        gridPatternSpinner.setAdapter(adapter2);
        gridPatternSpinner.setSelection(VisionPlusActivity.settings.panoGridPattern, false);

        // Refreshes the start label once all values are loaded, since the picture count may depend
        // on several of them.
        updateLabel();

		// Tells the activity that the controls are ready, but only while the fragment is attached,
		// so getActivity() is not null.
		if (isAdded())
			((VisionPlusActivity)getActivity()).onPanoDialogInitialized();
	}

	/**
	 * Returns false, so the touch event is not consumed and normal click handling continues.
	 */
	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		return false;
	}
	
	/**
	 * Callback for dismiss(); it receives this fragment before the dialog is removed.
	 */
	public interface DismissListener
    {
        public void onDismiss(DialogFragment fragment);
    }
}
