/*
 * Events the server reports, namely deletes, directory creation and removal, renames, uploads,
 * downloads and logins, each rendered as an HTML fragment for an Android Activity. Each event
 * records its creation time in its constructor; the caller fills its public fields and passes it
 * to onTransferEvent. toHtml fills the shared template with the time, an action word from string
 * resources and HTML-escaped names, looking the resources up through the given Activity.
 */
package org.apache.ftpserver.ftplet;

import android.app.Activity;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.ftpserver.util.StringUtils;
import org.norneto.ftp.HomeActivity;
import org.norneto.ftp.R;
import org.norneto.ftp.mime.MimeInfo;
import org.norneto.ftp.mime.MimeMapping;

public interface TransferListener {
    /**
     * MessageFormat pattern: {0} is the time, {1} to {4} are tab-separated columns. Arguments are
     * inserted as given, so each toHtml escapes user text itself with TextUtils.htmlEncode.
     */
    final String template = "<div class=\"date\">{0}</div>" +
			            "<div class=\"action\">{1}\t{2}\t{3}\t{4}</div>" +
			            "<hr>";
    /**
     * Shows only the time of day, for example 14:05:09, so events from different days show no
     * date.
     */
    static final DateFormat df = new SimpleDateFormat("HH:mm:ss");
    
    public static interface TransferEvent {
        public String toHtml(Activity acti);
    }
    
    /**
     * Receives every event; implementations choose how to display it, typically by calling toHtml.
     */
    void onTransferEvent(TransferEvent event);
    
    public static class DeleteEvent implements TransferEvent {
        public String fileName;
        /**
         * Set once in the constructor, so the shown time is when the event object was built, not
         * when toHtml runs.
         */
        private Date createTime;
        
        public DeleteEvent() {
            createTime = new Date();
        }
        
        /* (non-Javadoc)
         * @see org.apache.ftpserver.ftplet.TransferListener.TransferEvent#toHtml()
         */
        public String toHtml(Activity acti) {
            // String.valueOf turns a null name into the text "null" before escaping, so toHtml
            // does not fail on a null field.
            String name = StringUtils.getShortName(fileName);
            return MessageFormat.format(
                template,
                df.format(createTime),
                acti.getString(R.string.TransferListener_delete),
                TextUtils.htmlEncode(String.valueOf(name)),
                "",
                ""
            );          
        }
    }
    
    public static class MkdirEvent implements TransferEvent {
        public String dir;
        private Date createTime;
        
        public MkdirEvent() {
            createTime = new Date();
        }

        /* (non-Javadoc)
         * @see org.apache.ftpserver.ftplet.TransferListener.TransferEvent#toHtml()
         */
        public String toHtml(Activity acti) {
            // Unlike delete, the directory is not shortened with getShortName, so its full path
            // appears.
            return MessageFormat.format(
                template,
                df.format(createTime),
                acti.getString(R.string.TransferListener_createDir),
                TextUtils.htmlEncode(String.valueOf(dir)),
                        "",
                        ""
                    );          
        }
    }
    
    public static class RmdirEvent implements TransferEvent {
        public String dir;
        private Date createTime;
        
        public RmdirEvent() {
            createTime = new Date();
        }

        /* (non-Javadoc)
         * @see org.apache.ftpserver.ftplet.TransferListener.TransferEvent#toHtml()
         */
        public String toHtml(Activity acti) {
            return MessageFormat.format(
                template,
                df.format(createTime),
                acti.getString(R.string.TransferListener_deleteDir),
                TextUtils.htmlEncode(String.valueOf(dir)),
                "",
                ""
            );          
        }
    }
    
    public static class RenameEvent implements TransferEvent {
        public String oldFileName;
        public String newFileName;
        private Date createTime;
        
        public RenameEvent() {
            createTime = new Date();
        }
        
        /* (non-Javadoc)
         * @see org.apache.ftpserver.ftplet.TransferListener.TransferEvent#toHtml()
         */
        public String toHtml(Activity acti) {
            
            // The column order differs from the others: old name in {1}, the rename word in {2},
            // new name in {3}, so the row reads old, action, new.
            return MessageFormat.format(
                template,
                df.format(createTime),
                TextUtils.htmlEncode(String.valueOf(oldFileName)),
                acti.getString(R.string.TransferListener_rename),
                TextUtils.htmlEncode(String.valueOf(newFileName)),
                ""
            );          
        }
    }
    
    public static class StoreEvent implements TransferEvent {
        public String storePath;
        public long usedTime;
        public long fileSize;
        private Date createTime;
        
        public StoreEvent() {
            createTime = new Date();
        }
        
        /* (non-Javadoc)
         * @see org.apache.ftpserver.ftplet.TransferListener.TransferEvent#toHtml()
         */
        public String toHtml(Activity acti) {
            String name = StringUtils.getShortName(storePath);
            DecimalFormat formatter = new DecimalFormat();
            formatter.setMaximumFractionDigits(1);
            formatter.setMinimumFractionDigits(1);
            // Milliseconds become seconds with exactly one decimal: usedTime 2500 gives "2.5",
            // 12000 gives "12.0", before the seconds word is appended.
            String time = formatter.format((usedTime+0.0f)/1000);
            time += acti.getString(R.string.TransferListener_second);
            // Only the first two entries of the returned array are used; they are joined into the
            // size text.
            String[] fileSizeInfo = StringUtils.filesize(fileSize);
            
            String action = "";
            String localPath = storePath;
            // When isSdcardAsRoot is true, getSdcardPath() is prefixed to storePath, and that
            // local path is used for both the MIME lookup and the link.
            if(HomeActivity.server.isSdcardAsRoot()) {
                localPath = HomeActivity.server.getSdcardPath() + storePath;
            }
            MimeInfo mi = MimeMapping.getMimeInfo(localPath);
            if(mi != null) {
                action = "<a href=\"file://" + TextUtils.htmlEncode(localPath) + 
                    "\">" + mi.action + "</a>";
            }
            // Size and time share column {3}, separated by a space, leaving {4} for the link.
            return MessageFormat.format(
                template,
                df.format(createTime),
                acti.getString(R.string.TransferListener_upload),
                TextUtils.htmlEncode(String.valueOf(name)),
                fileSizeInfo[0]+fileSizeInfo[1]+" "+time,
                action
            );          
        }
    }
    
    public static class DownloadEvent implements TransferEvent {
        public String fileName;
        public long usedTime;
        public long fileSize;
        private Date createTime;
        
        public DownloadEvent() {
            createTime = new Date();            
        }
        
        /* (non-Javadoc)
         * @see org.apache.ftpserver.ftplet.TransferListener.TransferEvent#toHtml()
         */
        public String toHtml(Activity acti) {
            String name = StringUtils.getShortName(fileName);
            
            DecimalFormat formatter = new DecimalFormat();
            formatter.setMaximumFractionDigits(1);
            formatter.setMinimumFractionDigits(1);
            String[] fileSizeInfo = StringUtils.filesize(fileSize);
            String time = formatter.format((usedTime+0.0f)/1000);
            time += acti.getString(R.string.TransferListener_second);
            // Unlike upload, size and time fill separate columns {3} and {4}, and no link is
            // built.
            return MessageFormat.format(
                template,
                df.format(createTime),
                acti.getString(R.string.TransferListener_download),
                TextUtils.htmlEncode(String.valueOf(name)),
                fileSizeInfo[0]+fileSizeInfo[1],
                time
            );          
        }
    }
    
    public static class LoginEvent implements TransferEvent {
        public String hostAddr;
        private Date createTime;
        
        public LoginEvent() {
            createTime = new Date();
        }
        
        /* (non-Javadoc)
         * @see org.apache.ftpserver.ftplet.TransferListener.TransferEvent#toHtml()
         */
        public String toHtml(Activity acti) {
            // Like rename, the client address comes before the action word, so the row reads
            // address, then login.
            return MessageFormat.format(
                template,
                df.format(createTime),
                TextUtils.htmlEncode(String.valueOf(hostAddr)),
                acti.getString(R.string.TransferListener_login),
                "",
                ""
            );          
        }
    }
}
