/*
 * Turns an SMS broadcast intent into one SmsInfo and asks the filter whether it should be blocked.
 * parseSms calls decodeMessages, which either decodes PDUs for a given format or probes GSM then
 * CDMA through decodeAnyProtocol. Both routes go through parsePdus, which uses the public parser
 * or the reflective createMessage path depending on pduFallback. The callers write pduFallback
 * just before each parsePdus call, so concurrent parses on one instance share it. checkBlock and
 * normalize delegate to the SmsFilter.
 */
package com.evrovan.valdatra.framework.incoming;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Pair;

import com.evrovan.valdatra.app.sms.IntentExtrasHelper;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.filter.BlockResult;
import com.evrovan.valdatra.framework.filter.SmsFilter;
import com.evrovan.valdatra.framework.telephony.NumberLookup;
import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;
import com.dramelix.sim.DualSimUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 短信来电处理类。用于解析收到的短信，将短信按照拦截策略和号码库进行处理，决策是否拦截
 * */
public class DefaultSmsHandler implements IncomingSmsHandler {
    /**
     * Blocking policy; when it is null, checkBlock reports not blocked for every message.
     */
    private SmsFilter filter;
    private NumberLookup phoneNormalizer;
    /**
     * Read inside parsePdus: true selects SmsMessage.createFromPdu, false selects the reflective,
     * format-specific parser.
     */
    private boolean pduFallback;

    public DefaultSmsHandler(Context context, SmsFilter filter, NumberLookup phoneNormalizer) {
        this.filter = filter;
        this.phoneNormalizer = phoneNormalizer;
    }

    @Override
    public SmsInfo parseSms(Intent intent, String protocol) {
        try {
            SmsMessage[] messages = decodeMessages(intent, protocol);
        	// The slot comes first from DualSimUtil's parsing of the extras, and the pair's first
        	// element is the slot index.
        	Pair pair = DualSimUtil.extractSimSlotFromExtras(ServiceLocator.getInstance().getContext(),intent.getExtras());
        	int simSlot = 0;
        	if (pair != null)
        	{
        		// 可以获取到双卡信息
        		simSlot = (Integer)pair.first;
        	}
        	else
        	{
            	// Fallback when DualSimUtil finds nothing: read a raw slot from the extras and map
            	// it through DualSimUtil.toSimId.
            	Bundle bundle = intent.getExtras();
            	int simSlotOrigin = IntentExtrasHelper.getSimSlot(bundle);
            	simSlot = DualSimUtil.toSimId(simSlotOrigin);
        	}
            String address = null;
            String content = null;
            long date = 0l;
            String serviceCenter = null;
            StringBuilder contentBuilder = new StringBuilder();
            if (messages != null) {
                int i;
                int len = messages.length;
                // Sender, timestamp and service centre come from the first non-null part only,
                // e.g. parts [null, A, B] take them from A.
                for (i = 0; i < len; i++) {
                    if (messages[i] != null) {
                        break;
                    }
                }
                if (i < len) {
                    address = messages[i].getOriginatingAddress();
                    date = messages[i].getTimestampMillis();
                    serviceCenter = messages[i].getServiceCenterAddress();

                    // Bodies of all non-null parts are joined in PDU order with no separator,
                    // which rebuilds a multipart text.
                    for (SmsMessage message : messages) {
                        if (message == null) {
                            continue;
                        }
                        contentBuilder.append(message.getMessageBody());
                    }
                } else {
                    // Every part was null, so there is no sender and no result.
                    return null;
                }
            } else {
                return null;
            }
            content = contentBuilder.toString();
            // The message type passed to SmsInfo is always 0 here.
            int msgType = 0;
        	return new SmsInfo(address, content, date, msgType, simSlot, serviceCenter);
        } catch (Exception e) {
            // Any failure while reading extras or parts is logged and yields null, so callers must
            // handle a null SmsInfo.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public BlockResult checkBlock(
    		PhoneNumberInfo infomation, String text, int simslot) {
        // With an empty number and empty text there is nothing to judge, so the result is not
        // blocked and the filter is not consulted.
        if (TextUtils.isEmpty(infomation.getNumber()) && TextUtils.isEmpty(text)) {
            return new BlockResult(false, 0, 0);
        } else if (filter != null) {
            return filter.filter(infomation, text, simslot);
        } else {
            return new BlockResult(false, 0, 0);
        }
    }

    private SmsMessage[] decodeMessages(Intent intent, String protocol) {
        SmsMessage messages[] = null;
        // A given format takes the reflective path for that format. With none, the config chooses
        // between probing both formats and the platform's default parser.
        if (!TextUtils.isEmpty(protocol)) {
            pduFallback = false;
            messages = parsePdus(intent, protocol);
        } else {
            if (ServiceLocator.getInstance().getConfig().shouldProbeSmsFormat()) {
                messages = decodeAnyProtocol(intent);
            } else {
                pduFallback = true;
                messages = parsePdus(intent, protocol);
            }
        }
        return messages;
    }

    private final SmsMessage[] parsePdus(Intent intent, String protocol) {
        SmsMessage[] messages = null;
        try {
            // The "pdus" extra is an array of byte arrays, one per message part; a missing extra
            // or a wrong type throws, and the whole result becomes null.
            Object[] pduObjs = (Object[]) intent.getSerializableExtra("pdus");
            byte[][] pduBytes = new byte[pduObjs.length][];

            for (int i = 0; i < pduObjs.length; i++) {
                pduBytes[i] = (byte[]) pduObjs[i];
            }
            byte[][] pdus = new byte[pduBytes.length][];
            int pduCount = pdus.length;
            messages = new SmsMessage[pduCount];

            for (int i = 0; i < pduCount; i++) {
                pdus[i] = pduBytes[i];
                if (pduFallback) {
                    messages[i] = SmsMessage.createFromPdu(pdus[i]);
                } else {
                    // createMessage returns null when reflection fails, so single parts can be
                    // null inside a non-null array; parseSms and hasValidSender skip them.
                    messages[i] = createMessage(pdus[i], protocol);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            messages = null;
        }
        return messages;
    }

    /**
     * True only when the first non-null part has a non-empty originating address; a null array or
     * all-null parts give false.
     */
    private boolean hasValidSender(final SmsMessage[] messages) {
        boolean result = false;
        if (messages != null) {
            int len = messages.length;
            int i;
            for (i = 0; i < len; i++) {
                if (messages[i] != null) {
                    break;
                }
            }
            if (i != len) {
                String address = messages[i].getOriginatingAddress();
                result = !TextUtils.isEmpty(address);
            }
        }
        return result;
    }

    private SmsMessage[] decodeAnyProtocol(Intent intent) {
        pduFallback = false;
        // GSM is tried first, then CDMA, and the first decoding with a readable sender is kept. If
        // neither has one, the CDMA attempt is returned as it is, possibly null.
        String[] formats = new String[]{"GSM", "CDMA"};
        SmsMessage messages[] = null;
        for (String format : formats) {
            messages = parsePdus(intent, format);
            if (hasValidSender(messages)) {
                break;
            }
        }
        return messages;
    }

    private SmsMessage createMessage(byte[] pdu, String format) {
        SmsMessage message = null;
        try {
            // Any format other than exactly "CDMA", including an unknown string, uses the GSM
            // class; a null format throws and is caught below, giving null.
            boolean formatCdma = format.equals("CDMA");
            if (formatCdma) {
                message = createReflectively("com.android.internal.telephony.cdma.SmsMessage",
                        pdu);
            } else {
                message = createReflectively("com.android.internal.telephony.gsm.SmsMessage",
                        pdu);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    @SuppressWarnings("rawtypes")
    private SmsMessage createReflectively(String clazzName, byte[] pdu)
            throws ClassNotFoundException, SecurityException,
            NoSuchMethodException, IllegalArgumentException,
            IllegalAccessException, InvocationTargetException,
            InstantiationException, NoSuchFieldException {
        // Calls the per-format class's static createFromPdu, then wraps the base message it
        // returns in a public SmsMessage through a non-public constructor, which is made
        // accessible first. A null parse result gives null rather than an exception.
        final String smsMessageClazzName = "android.telephony.SmsMessage";
        Class smsMessageClazz = Class.forName(smsMessageClazzName);
        Class messageClazz = Class.forName(clazzName);
        Class messageBaseClazz = Class.forName("com.android.internal.telephony.SmsMessageBase");
        Method createFromPdu = messageClazz.getDeclaredMethod("createFromPdu", byte[].class);
        Object object = createFromPdu.invoke(messageClazz, pdu);
        SmsMessage message = null;
        if (object != null) {
            Constructor constructor = smsMessageClazz.getDeclaredConstructor(messageBaseClazz);
            constructor.setAccessible(true);
            message = (SmsMessage) constructor.newInstance(object);
        }
        return message;
    }

    @Override
    public String normalize(String number) {
        // Number normalisation is left entirely to the filter.
        return filter.normalizeNumber(number);
    }
}
