package com.lanlevio.listenerInterface;

import com.reason.UcsReason;

import java.util.ArrayList;

/** Stand-in for the UCS VoIP SDK (a VoIP service, not rebuilt): hears the states of VoIP calls. */
public interface CallStateListener {

    void onCallBackSuccess();

    void onHangUp(String callId, UcsReason reason);

    void onAlerting(String callId);

    void onDialFailed(String callId, UcsReason reason);

    void onAnswer(String callId);

    void onIncomingCall(String callId, String caller, String number, String callerName, String callType);

    void onDTMF(int keyCode);

    void onChatRoomState(String roomMember, ArrayList conferenceMember);

    void onChatRoomIncomingCall(String caller, String callerId, String roomMember, String region, String chatroomName);

    void onConferenceState(String conferenceNumber, ArrayList conferenceMember);

    void onConferenceModeConvert(String callType);

    void onChatRoomModeConvert(String callType);

    void onNetworkState(int netState);
}
