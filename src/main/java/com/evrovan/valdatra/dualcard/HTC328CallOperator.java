package com.evrovan.valdatra.dualcard;

import android.telephony.PhoneStateListener;
import android.util.Log;

import com.evrovan.valdatra.framework.telephony.call.TelephonyFactory;
import com.evrovan.valdatra.framework.telephony.call.TelephonyState;

public class HTC328CallOperator extends DualCardOperator {
	
	/**
	 * Listens through onCallStateChangedExt, which carries the slot index. That index is kept in
	 * callSlot for endCall. Slot 1 marks the state ringing and any other slot marks it off hook,
	 * before the change is forwarded.
	 */
	class HTC328PhoneStateListenerAdapter extends PhoneStateListener {
		private TelephonyState state;
		
		public HTC328PhoneStateListenerAdapter(TelephonyState state) {
			this.state = state;
			// Each new adapter resets its state to ended.
			this.state.markEnded();
		}
		
		 public void onCallStateChangedExt(int state, String incomingNumber,
		            int index) {
			 callSlot = index;
			 Log.i("cardNO:", ""+callSlot);
			 if ( 1 == callSlot) {
				 this.state.markRinging();
			 } else {
				this.state.markOffHook();
			 }
			 this.state.onCallStateChanged(state,incomingNumber);
		 }
	}
	
	HTC328PhoneStateListenerAdapter primaryListener;
	HTC328PhoneStateListenerAdapter secondaryListener;
	
	private int callSlot = 0;
	
	@Override
	protected void endCall() {
		// Ends the call on the slot reported by the last callback. Before any callback this is
		// slot 0.
		invokeReflective(getTelephonyService(), "endCallExt", new Class[]{Integer.TYPE}, new Object[]{callSlot});
	}

	@Override
	public boolean isAvailable() {
		Object obj = invokeReflective(telephonyManager, "dualGSMPhoneEnable", null, new Object[0]);
		return obj instanceof Boolean?(Boolean)obj:false;
	}

	@Override
    public boolean hasSim(int index) {
		boolean hasSim = false;
		try {
			// Slot 1 uses hasIccCardExt with the index, and slot 0 uses plain hasIccCard. Any
			// other index, or a non-Boolean result, reports false.
			if (index == 1){
				Object obj = invokeReflective(telephonyManager, "hasIccCardExt", new Class[]{int.class}, new Object[]{index});
				Log.i("isIccenable", "index:" + index + ",v:" + obj);
				hasSim = obj instanceof Boolean ? (Boolean) obj: false;
			}else if(index == 0){
                Object obj = invokeReflective(telephonyManager, "hasIccCard", null, null);
               
                Log.i("isIccenable", "index:" + index + "," + "v:" + obj);
                
                if(obj instanceof Boolean){
                    hasSim = (Boolean)obj;
                }
  
            }
		} catch (Exception e) {
		 e.printStackTrace();
		}

		return hasSim;
	}

	@Override
	public void listenPhoneState(TelephonyFactory factory) {
		if (telephonyManager == null || factory == null) return;
		
		// Old adapters are unregistered with mask 0 before new ones replace them, so repeated
		// calls do not stack listeners.
		if (primaryListener != null) {
			telephonyManager.listen(primaryListener, PhoneStateListener.LISTEN_NONE);
		}
		
		if (secondaryListener != null) {
			telephonyManager.listen(secondaryListener, PhoneStateListener.LISTEN_NONE);
		}
		
		primaryListener = new HTC328PhoneStateListenerAdapter(factory.getPrimaryListener());
		secondaryListener = new HTC328PhoneStateListenerAdapter(factory.getSecondaryListener());
		
		telephonyManager.listen(primaryListener, PhoneStateListener.LISTEN_CALL_STATE);
		telephonyManager.listen(secondaryListener, PhoneStateListener.LISTEN_CALL_STATE);
	}
}
