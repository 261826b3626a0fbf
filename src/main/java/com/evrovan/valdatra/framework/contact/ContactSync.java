package com.evrovan.valdatra.framework.contact;

import android.content.Context;
import android.util.Log;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.http.CodecSourceBase;
import com.evrovan.valdatra.core.task.TaskExecutor;
import com.evrovan.valdatra.framework.contact.ContactProtos.ContactBook;
import com.evrovan.valdatra.framework.network.RequestBuilder;
import com.evrovan.valdatra.framework.telephony.ContactService;
import com.evrovan.valdatra.framework.location.LocationProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads, inspects and restores the contact book through three server locations; network work
 * runs on the task executor and results are posted back through postDelayed with zero delay.
 */
public class ContactSync implements FeedLoader {
    LocationProvider uploadUrls;
    LocationProvider backupUrls;
    LocationProvider restoreUrls;
    private TaskExecutor handler;

    public ContactSync(LocationProvider uploadUrls,
                       LocationProvider backupUrls,
                       LocationProvider restoreUrls) {
        this.uploadUrls = uploadUrls;
        this.backupUrls = backupUrls;
        this.restoreUrls = restoreUrls;
    }

    private TaskExecutor getHandler() {
        if (handler == null) {
            handler = ServiceLocator.getInstance().getService(TaskExecutor.class);
        }
        return handler;
    }

    /**
     * upload all contacts to cloud.
     */
    @Override
    public void loadBytes(final Context context, final BytesCallback callback) {
        // Contacts are read on the calling thread before the background task starts, so the
        // uploaded snapshot is the book as it was at call time.
        final ContactBook book = ContactsReader.loadContacts(context);
        TaskExecutor handler = getHandler();

        handler.execute(new Runnable() {
            @Override
            public void run() {
                File dir = new File(ServiceLocator.getInstance().getDataDir() + File.separator + "contact_upload_temp");
                // A plain file with the folder's name would stop mkdirs, so it is removed first.
                if (dir.exists() && !dir.isDirectory()) {
                    dir.delete();
                }
                if (!dir.exists())
                    dir.mkdirs();
                // The millisecond timestamp in the name keeps repeated uploads from reusing one
                // archive.
                File toupload = new File(dir, "contacts" + System.currentTimeMillis() + ".zip");
                boolean written = false;
                try {
                    toupload.createNewFile();
                    // The archive holds a single entry, contact.pb, with the serialized book.
                    ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(toupload));
                    zos.putNextEntry(new ZipEntry("contact.pb"));
                    book.writeTo(zos);
                    zos.close();
                    written = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                CodecSourceBase codecSourceBase = ServiceLocator.getInstance().getService(
                        CodecSourceBase.class);

                // The upload is posted to the address from restoreUrls.
                RequestBuilder builder = new RequestBuilder(restoreUrls.getUrl());
                builder.setSigned(true);
                builder.addExtraParam("device_name", ServiceLocator.getInstance().getDeviceInfo().getDeviceName())
                        .addExtraParam("total_contacts", String.valueOf(book.getContactsCount()))
                        .addExtraParam("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                entity.addPart("contacts.zip", new FileBody(toupload));
                byte[] resp = null;
                // -1 reaches the callback when the archive could not be written (it is not uploaded
                // over the backup) or the request throws before a status line is read, and resp is
                // then null.
                int statusCode = -1;
                try {
                    if (written) {
                        HttpResponse response = codecSourceBase.postResponse(builder.build(), entity);
                        statusCode = response.getStatusLine().getStatusCode();
                        resp = EntityUtils.toByteArray(response.getEntity());
                        Log.v("Upload", new String(resp));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final byte[] finalResp = resp;
                final int finalStatusCode = statusCode;
                ServiceLocator.getInstance().getService(TaskExecutor.class).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callback.onBytes(finalStatusCode, finalResp);
                    }
                }, 0);
            }
        });
    }


    /**
     * return upload times and latest time if has, otherwise init those data.
     */
    @Override
    public void loadItem(final Context context, final ItemCallback callback, final boolean fullback) {
        TaskExecutor handler = ServiceLocator.getInstance().getService(TaskExecutor.class);

        handler.execute(new Runnable() {
            @Override
            public void run() {
                CodecSourceBase codecSourceBase = ServiceLocator.getInstance().
                        getService(CodecSourceBase.class);
                // The address read for upload statistics is uploadUrls.
                RequestBuilder builder = new RequestBuilder(uploadUrls.getUrl());
                builder.setIncludeParams(true);
                builder.setSigned(true);

                byte[] resp = null;
                int statusCode = 0;
                try {
                    HttpResponse response = codecSourceBase.getResponse(builder.build());
                    statusCode = response.getStatusLine().getStatusCode();
                    resp = EntityUtils.toByteArray(response.getEntity());
                } catch (IOException e) {
                }
                // The second field is -1 when fullback is set, otherwise the local raw contact
                // count.
                RelativeTime item = new RelativeTime(0, fullback ? -1 : getSimSlot(context), null);
                boolean err = true;
                // A 404 is still parsed as JSON, so a missing backup can come back as zero
                // contacts with err false; other statuses or bad JSON leave err true.
                if (resp != null && (statusCode == 200 || statusCode == 404)) {
                    try {
                        JSONObject jsonObject = new JSONObject(new String(resp));
                        int total_contacts = jsonObject.optInt("total_contacts", 0);
                        String timestamp = jsonObject.optString("created", "");
                        item.typeCode = total_contacts;
                        item.timestamp = timestamp;
                        err = false;
                    } catch (JSONException e) {
                    }
                }
                final boolean finalErr = err;
                final RelativeTime finalItem = item;
                ServiceLocator.getInstance().getService(TaskExecutor.class).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callback.onItem(finalItem, finalErr);
                    }
                }, 0);
            }
        });
    }

    public void fetchBackup(final BlockCallback callback) {
        TaskExecutor handler = getHandler();

        handler.execute(new Runnable() {
            @Override
            public void run() {
                RequestBuilder builder = new RequestBuilder(backupUrls.getUrl());
                builder.setSigned(true);
                CodecSourceBase codecSourceBase = ServiceLocator.getInstance().

                        getService(CodecSourceBase.class);
                HttpResponse response = null;
                ContactBook book = null;
                try {
                    response = codecSourceBase.getResponse(builder.build());
                    // Only a 200 answer holding a zip entry is parsed; an error status or a body
                    // without an entry leaves book null.
                    ZipInputStream zis = new ZipInputStream(response.getEntity().getContent());
                    if (response.getStatusLine().getStatusCode() == 200 && zis.getNextEntry() != null) {
                        book = ContactProtos.ContactBook.parseFrom(zis);
                    }
                } catch (IOException e) {
                }
                final ContactBook finalBook = book;
                // Unlike the other methods, the callback runs on the executor thread, and book is
                // null when the fetch or parse fails.
                callback.onBlock(finalBook);
            }
        });
    }

    @Override
    public void loadSnapshot(final Context context, final SnapshotCallback callback) {
        fetchBackup(new BlockCallback() {
            @Override
            public void onBlock(ContactBook book) {
                // When no backup could be fetched, the snapshot callback gets null.
                FeedSnapshot diff = null;
                if (book != null) {
                    final ContactBook cbook = ContactsReader.loadContacts(context);
                    diff = ContactDiffer.diffContacts(cbook, book);
                }
                final FeedSnapshot snapshot = diff;
                ServiceLocator.getInstance().getService(TaskExecutor.class)
                        .postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSnapshot(snapshot);
                            }
                        }, 0);
            }
        });
    }

    @Override
    public void runAction(final Context context, final FeedSnapshot snapshot, final FeedAction action) {
        ServiceLocator.getInstance().getService(TaskExecutor.class)
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        // Local contacts are written before the action is posted, so the action
                        // sees the synced state.
                        ContactsSyncWriter.syncContacts(context, snapshot);
                        ServiceLocator.getInstance().getService(TaskExecutor.class)
                                .postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        action.run();
                                    }
                                }, 0);
                    }
                });
    }

    private int getSimSlot(Context context) {
        int rawContacts = ContactsReader.countRawContacts(context);
        // A negative count means the raw contacts could not be read, and the contact service count
        // is used instead.
        if (rawContacts < 0) {
            ContactService service = ServiceLocator.getInstance().getService(ContactService.class);
            rawContacts = service.getContactCount();
        }
        return rawContacts;
    }

}
