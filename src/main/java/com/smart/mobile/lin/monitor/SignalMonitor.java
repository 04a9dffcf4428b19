package com.smart.mobile.lin.monitor;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

/**
 * Reports changes of the cell signal strength while listening, and gives the network operator's
 * name.
 */
public class SignalMonitor {

	public interface SignalListener {
		void onSignalStrengthChanged(SignalStrength signal);
	}

	private SignalListener listener;
	private TelephonyManager telephonyManager;

	/**
	 * Callbacks arrive on the looper of the thread that constructed this monitor.
	 */
	private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			if (listener != null) {
				listener.onSignalStrengthChanged(signalStrength);
			}
		}
	};

	public void setListener(SignalListener listener) {
		this.listener = listener;
	}

	public void startListening(Context context) {
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Registering again replaces the earlier registration of the same listener.
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}

	public void stopListening() {
		if (telephonyManager != null) {
			// Before startListening, the manager is null and this does nothing.
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
	}

	/** Name of the registered network's operator, empty when there is none. */
	public String getOperatorName() {
		// Needs startListening first, which sets the manager.
		return telephonyManager.getNetworkOperatorName();
	}
}
