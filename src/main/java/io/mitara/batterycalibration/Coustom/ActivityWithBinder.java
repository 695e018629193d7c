/*
 * Base activity that keeps a Messenger link to BatteryService while it is in the foreground:
 * onResume starts the service if needed and binds, while onPause and onDestroy unregister and
 * unbind. Once connected, it registers its own Messenger so the service can push state messages,
 * which IncomingHandler routes to messageHandle. messageHandle drops messages while paused. It
 * calls the primary and secondary callbacks only when a state value differs from the cached one,
 * and passes on the data bundle with every state message. Subclasses implement those callbacks.
 */
package io.mitara.batterycalibration.Coustom;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import io.mitara.batterycalibration.Service.BatteryService;
import io.mitara.batterycalibration.Tools.Tools;

abstract public class ActivityWithBinder extends AppCompatActivity {
        private final String TAG = this.getClass().getSimpleName();
        boolean isDebug = true;

        /**
         * Cached last states from the service; onPause resets both to 0, so after resuming the
         * first nonzero states fire the change callbacks again.
         */
        public int statePrimary;
        int stateSecondary;

        public boolean isPaused;

        public void log(String log){
            Log.d(TAG, log);
        }

        boolean mBound;

        /**
         * Sent as replyTo with every outgoing message, so the service knows where to deliver
         * updates.
         */
        final Messenger mMessenger = new Messenger(new IncomingHandler());
        Messenger mService = null;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            log("onCreate");
        }

        @Override
        protected void onResume() {
            log("onResume");
            super.onResume();
            bindOrCreate();
            isPaused = false;

        }


        @Override
        public void onDestroy() {
            super.onDestroy();
            log("onDestroy");
            doUnbindService();
        }

        @Override
        protected void onPause() {
            super.onPause();
            log("onPause - activity with binder");
            statePrimary = 0;
            stateSecondary = 0;
            doUnbindService();
            isPaused = true;
        }


        public void bindOrCreate(){
            // When the service is not running, it is started explicitly before binding, so it
            // keeps running after the activity unbinds; BIND_ABOVE_CLIENT asks the system to rank
            // the service above this activity in importance.
            if(Tools.isServiceRunning(getApplicationContext(), "BatteryService")){
                //just bind to service
                doBindService(0);
            }else {//Start service and bind to it
                startService(new Intent(getApplicationContext(), BatteryService.class));
                doBindService(Context.BIND_ABOVE_CLIENT);
            }
        }

        public void doBindService(@SuppressWarnings("SameParameterValue") int flag) {
            bindService(new Intent(ActivityWithBinder.this, BatteryService.class), mConnection,  flag);
            // Set on request, before the connection exists, so doUnbindService still unbinds if
            // onServiceConnected has not run yet; mService stays null until then, so no unregister
            // is sent.
            mBound = true;
            log("Binding.");
        }

        private ServiceConnection mConnection = new ServiceConnection() {

            // Registration is sent on every connect, so each resume registers again after onPause
            // unregistered.
            public void onServiceConnected(ComponentName className, IBinder service) {
                mService =  new Messenger(service);
                mBound = true;
                log("attached to remote service");
                // register with the service
                messageSend(BatteryService.MSG_CLIENT_REGISTER);
            }


            public void onServiceDisconnected(ComponentName className) {
                mService = null;
                mBound = false;
                log("disconnected from remote service");
            }
        };

        public  void doUnbindService() {
            if (mBound) {
                // We want to unregister this messanger as someone that wants an update
                if (mService != null) {
                    messageSend(BatteryService.MSG_CLIENT_UNREGISTER);
                }
                // Detach our existing connection.
                unbindService(mConnection);
                mBound = false;
                log("Unbinding.");
            }
        }

        @SuppressLint("HandlerLeak")
        class IncomingHandler extends Handler {
            @Override
            public void handleMessage(Message msg) {
                messageHandle(msg);
            }
        }

        /**
         * Send the specific message to the service to pass some action
         */
        public void messageSend(int request){

            // mService must be non-null here; a RemoteException, raised when the service's binder
            // is gone, is swallowed, so the send silently does nothing.
            try {
                final Message msg = Message.obtain(null, request);
                msg.replyTo = mMessenger;
                mService.send(msg);
            } catch (RemoteException ignored) {
            }
    }

    /*
            Handle message from service
     */
    public void messageHandle(Message msg){
        log("handleMessage() what: " + msg.what  + "   arg1: " + msg.arg1 + "   arg2: " + msg.arg2);
        log("statePrimary: " + statePrimary + "     stateSecondary: " + stateSecondary);
        // Messages are dropped, not queued, while paused; the next message after resuming supplies
        // the current state.
        if(isPaused){
            log("handleMessage Returning application is paused");
        }else {
            switch (msg.what) {
                // ---------------------- UPDATE -----------------------------
                case BatteryService.MSG_STATE_CHANGED:

                    if(statePrimary != msg.arg1){
                        statePrimary = msg.arg1;
                        onServiceStatePrimaryChanged(msg.arg1);
                    }
                    if(stateSecondary != msg.arg2){
                        stateSecondary = msg.arg2;
                        onServiceStateSecondaryChanged(msg.arg2);
                    }

                    // Called for every state message, even when neither state changed, so
                    // subclasses get the bundle data each time.
                    onServiceStateSecondaryChangedData(msg.getData());
                    break;
                default:
                    log("Unhandled message: " + msg.what);
                    break;
            }
        }
    }

        public boolean isBound (){
            return mBound;
        }

        public abstract void onServiceStateSecondaryChangedData(final Bundle msg);
        public abstract void onServiceStatePrimaryChanged(int primaryState);
        public abstract void onServiceStateSecondaryChanged(int secondaryState);

        public abstract void onServiceStatsChangedInteger();
        public abstract void onServiceStatsChangedString();

}
