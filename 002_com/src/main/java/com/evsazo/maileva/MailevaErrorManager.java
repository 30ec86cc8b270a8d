/*
 * Records why a job could not be sent: the job gets the failure status (4, as for a job that the
 * provider refused) and a JOB_ERROR_DETAIL row with the message and the exception. A failure to
 * record is printed, never thrown, since it runs in the sender's error path.
 */
package com.evsazo.maileva;

import com.selroto.utilx.Debug;
import com.evsazo.database.Job;
import com.evsazo.database.JobErrorDetail;

import java.sql.Connection;
import java.util.Date;

public class MailevaErrorManager {

    private static final int JOB_STATUS_ERROR = 4;

    private Connection connection;
    private int jobId;
    private String errorMessage;
    private Exception exception;

    public MailevaErrorManager(Connection connection, int jobId, String errorMessage, Exception exception) {
        this.connection = connection;
        this.jobId = jobId;
        this.errorMessage = errorMessage;
        this.exception = exception;
    }

    public void setErrorInDatabase() {
        String message = errorMessage;
        if (exception != null) {
            message += MailevaFtpSenderEngine.CR_LF + Debug.GetStackTrace(exception);
        }
        System.out.println(new Date() + " JOB " + jobId + " ERROR: " + message);
        if (connection == null) {
            return;
        }
        try {
            Job job = new Job();
            job.setIdJob(jobId);
            job.read(connection);
            if (job.getStartDate() != null) {
                job.setJobStatus(JOB_STATUS_ERROR);
                job.update(connection);
            }
            JobErrorDetail jobErrorDetail = new JobErrorDetail();
            jobErrorDetail.setIdJob(jobId);
            jobErrorDetail.delete(connection);
            jobErrorDetail.setErrorMessage(message);
            jobErrorDetail.add(connection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
