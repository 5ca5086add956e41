/*
 * Implements an ACRA report sender that appends a plain-text crash report to a newly named file in
 * a public external-storage folder, then restarts the app. send builds the path from the folder
 * name supplied by LogSettings and a timestamped file name, and writes the report through
 * writeCrashFileContent. Its finally block always calls RestartHandler.restart, so the restart
 * happens whether or not the write succeeded. The shared SimpleDateFormat is only used through the
 * synchronized getStringForNow.
 */
package android.utils;

import android.content.Context;
import android.log.LogSettings;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

/**
 * Writes crash reports to a log file on external storage and then restarts the app
 */
public class ACRACrashSender implements ReportSender {
   	private static final String DATE_FORMAT = "yyyyMMdd_HHmmss_SSS";

	private static final Logger LOGGER = Logger.getLogger(ACRACrashSender.class.getName());
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    /**
     * SimpleDateFormat keeps mutable state and is not thread-safe, which is why its only use goes
     * through the synchronized getStringForNow.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.US);


	@Override
    public void send(Context context, CrashReportData report) throws ReportSenderException {
		File file = new File(Environment.getExternalStoragePublicDirectory(LogSettings.getFolderName()), getCrashFileName());
		FileWriter fileWriter = null;
        try {
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }

			// The file is opened in append mode, so two crashes stamped with the same millisecond
			// end up in one file rather than overwriting each other.
			fileWriter = new FileWriter(file, true);
			writeCrashFileContent(fileWriter, report);
			fileWriter.flush();
        } catch (Exception e) {
			// Any failure while creating or writing the file is only logged and not rethrown, so
			// the restart in the finally block still runs.
			LOGGER.log(Level.SEVERE, "Can not write crash file, exception is:", e);
        } finally {
			StreamUtil.closeQuietly(fileWriter);
			LOGGER.info("RestartHandler from ACRACrashSender");
			RestartHandler.restart();
		}
    } 

	private static String getCrashFileName() {
		StringBuilder builder = new StringBuilder(23);
		builder.append("crash_").append(getStringForNow()).append(".log");
		return builder.toString();
	}

	public static synchronized String getStringForNow() {
		return dateFormat.format(new Date());
	}

	private static void writeCrashFileContent(Writer w, CrashReportData report) throws IOException {
		w.append("APP_VERSION_NAME:");
		// Writer.append writes the text "null" when a property is missing, so every label line is
		// still produced.
		w.append(report.getProperty(ReportField.APP_VERSION_NAME));
		w.append(LINE_SEPARATOR);
		w.append("APP_VERSION_CODE:");
		w.append(report.getProperty(ReportField.APP_VERSION_CODE));
		w.append(LINE_SEPARATOR);
		w.append("ANDROID_VERSION:");
		w.append(report.getProperty(ReportField.ANDROID_VERSION));
		w.append(LINE_SEPARATOR);
		w.append("PHONE_MODEL:");
		w.append(report.getProperty(ReportField.PHONE_MODEL));
		w.append(LINE_SEPARATOR);
		w.append("PACKAGE_NAME:");
		w.append(report.getProperty(ReportField.PACKAGE_NAME));
		w.append(LINE_SEPARATOR);
		w.append("DEVICE_ID:");
		w.append(report.getProperty(ReportField.DEVICE_ID));
		w.append(LINE_SEPARATOR);
		w.append("BRAND:");
		w.append(report.getProperty(ReportField.BRAND));
		w.append(LINE_SEPARATOR);
		w.append("REPORT_ID:");
		w.append(report.getProperty(ReportField.REPORT_ID));
		w.append(LINE_SEPARATOR);
		w.append("STACK_TRACE:");
		w.append(report.getProperty(ReportField.STACK_TRACE));
		// The stack trace is followed by three separators, which leaves two blank lines before the
		// LOGCAT section; that section ends without a separator.
		w.append(LINE_SEPARATOR).append(LINE_SEPARATOR);
		w.append(LINE_SEPARATOR);
		w.append("LOGCAT:");
		w.append(report.getProperty(ReportField.LOGCAT));
    }
}
