package com.galtaren.SEF.orderuploader;

import com.amazonaws.auth.PropertiesCredentials;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.BucketLoggingConfiguration;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.amazonaws.services.s3.model.SetBucketLoggingConfigurationRequest;
import com.galtaren.SEF.SEFMBeanC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Thin wrapper over one AmazonS3 client; every method acts on the account behind the credentials
 * given at construction.
 */
public class SEFOrderUploadUtil {

	private final AmazonS3 s3;
	private final Log log = LogFactory.getLog(getClass());
	
	public static final String S3_SEF_BUCKET = SEFMBeanC.getInstance().getSefTradeLogDestinationDir();
	
	/**
	 * Creates an AmazonS3Client
	 * @param accessKey
	 * @param secretKey
	 */
	public SEFOrderUploadUtil(String accessKey, String secretKey) throws Exception {
		// Blank or null keys are rejected before any client is built.
		if (accessKey == null || "".equals(accessKey.trim()) || secretKey == null
				|| "".equals(secretKey.trim())) {
			throw new IllegalArgumentException("Credentials cannot be empty");
		}
		
		if (log.isDebugEnabled()) {
			log.debug("Initializing AmazonS3 with AccessKey=" + accessKey);
		}
		// The keys are written as a properties text, "accessKey = ..." then "secretKey = ...",
		// because PropertiesCredentials reads those two property names from a stream.
		StringBuilder sb = new StringBuilder(90);
		sb.append("accessKey = ").append(accessKey).append('\n');
		sb.append("secretKey = ").append(secretKey);
		InputStream stream = new ByteArrayInputStream(sb.toString().getBytes());
        PropertiesCredentials pc = new PropertiesCredentials(stream);
        s3 = new AmazonS3Client(pc);
	}
	
	public SEFOrderUploadUtil(String credentialsFileName) throws Exception {
		if(credentialsFileName == null || credentialsFileName.trim().isEmpty()) {
            throw new IllegalArgumentException("Credentials file name cannot be empty");
        }
        // The file is loaded as a classpath resource relative to this class, not from the file
        // system.
        PropertiesCredentials pc = new PropertiesCredentials(SEFOrderUploadUtil.class.getResourceAsStream(credentialsFileName));
        s3 = new AmazonS3Client(pc);
	}
	
	/**
	 * Creates a bucket by name as specified by the function parameter
	 * @param bucketName
	 * @return Bucket
	 */
	public Bucket createS3Bucket(String bucketName) {
		Bucket bucket = s3.createBucket(bucketName);
		if (log.isInfoEnabled()) {
			log.info("Created AmazonS3 bucket: " + bucketName);
		}
		return bucket;
	}
	
	/**
	 * Returns a list of all bucket names in S3
	 * @return List<String>
	 */
	public List<String> getAllBucketNames() {
		List<String> bucketNames = new ArrayList<String>();
		for (Bucket bucket : s3.listBuckets()) {
			bucketNames.add(bucket.getName());
		}
		return bucketNames;
	}
	
	/**
	 * Retrieves a bucket based on the name
	 * @param bucketName
	 * @return Bucket
	 */
	public Bucket getBucket(String bucketName) {
		// Lists every bucket in the account for a single lookup; returns null when none has this
		// exact name.
		List<Bucket> buckets = s3.listBuckets();
		for (Bucket bucket : buckets) {
			if (bucket.getName().equals(bucketName)) {
				return bucket;
			}
		}
		return null;
	}
	
	 /**
	  * Checks for the existence of a bucket
	  * @param bucketName
	  * @return boolean
	  */
	public boolean doesBucketExist (String bucketName) {
		return s3.doesBucketExist(bucketName);
	}
 
	/**
	 * Deletes the bucket
	 * @param bucketName
	 */
	public void deleteBucket(String bucketName) {
		// A single listObjects call returns at most one page, so a bucket with more objects than
		// that stays non-empty and the delete below fails.
		ObjectListing objectListing = s3.listObjects(new ListObjectsRequest().withBucketName(bucketName));
		if (objectListing != null && objectListing.getObjectSummaries() != null && objectListing.getObjectSummaries().size() > 0){
			if (log.isDebugEnabled()) {
				log.debug("Bucket: " + bucketName + " was not empty. So emptying it.\n");
			}
			for (S3ObjectSummary objectSummary : objectListing.getObjectSummaries()) {
				deleteObject(bucketName, objectSummary.getKey());
			}
		}
		s3.deleteBucket(bucketName);
		if (log.isInfoEnabled()) {
			log.info("Bucket: " + bucketName + " was deleted succesfully.\n");
		}
	}
	
	/**
	 * Deletes an object from the bucket
	 * @param bucketName
	 * @param key
	 */
	public void deleteObject(String bucketName, String key) {
		s3.deleteObject(bucketName,key);
		if (log.isInfoEnabled()) {
			log.info("Object with key=" + key + " got deleted from from bucket=" + bucketName);
		}
	}
	
	/**
	 * Uploads a file to the Bucket
	 * @param bucketName
	 * @param key
	 * @param file
	 * @throws IOException
	 */
	public void uploadFile(String bucketName, String key, File file) throws IOException{
		// Putting to an existing key replaces that object.
		s3.putObject(new PutObjectRequest(bucketName, key, file));
		if (log.isInfoEnabled()) {
			StringBuilder sb = new StringBuilder(50);
			sb.append("Uploaded a new object to S3 bucket=").append(bucketName);
			sb.append(" Key=").append(key);
			log.info(sb.toString());
		}
	}
	
	/**
	 * Retrieves an object from the Bucket and returns the value as a string
	 * @param bucketName
	 * @param key
	 * @return String
	 * @throws IOException
	 */
	public String getObjectAsString(String bucketName, String key) throws IOException {
		S3Object object = s3.getObject(new GetObjectRequest(bucketName, key));
		// Lines are rejoined with '\n', so original line endings become '\n' and a final newline
		// is always added; the reader is closed once read.
		BufferedReader reader = new BufferedReader(new InputStreamReader(object.getObjectContent()));
		StringBuilder sb = new StringBuilder();
		try {
			while(true) {
				String line = reader.readLine();
				if (line == null) break;
				sb.append(line).append('\n');
			}
		} finally {
			reader.close();
		}
		return sb.toString();
	}
	
	/**
	 * Creates a bucket and add audit logging for that bucket if a Bucket with the same name does not exist
	 * @param bucketName
	 * @param logBucketName
	 * @param mainLoggerPrefix
	 * @throws Exception
	 */
	public void CreateBucketIfNotExistingAndAddLogging(String bucketName, String logBucketName, String mainLoggerPrefix) throws Exception {
		// If the bucket already exists, nothing else happens, including the logging check.
		boolean bucketFound = doesBucketExist(bucketName);
		if (!bucketFound) {
			createS3Bucket(bucketName);
			// The bucket is created before the log bucket is checked, so a missing log bucket
			// leaves a new bucket without logging, and later runs skip it because it then exists.
			if (!doesBucketExist(logBucketName)) {
				throw new Exception("No bucket found with name " + logBucketName);
			}
			setBucketLogging(bucketName, logBucketName, mainLoggerPrefix);
		}
	}
 
	/**
	 * Sets the audit logging of the bucket to the destination bucket
	 * with the given log file prefix.
	 * @param bucketName
	 * @param destinationBucketName
	 * @param logFilePrefix
	 */
	public void setBucketLogging(String bucketName, String destinationBucketName, String logFilePrefix) {
		BucketLoggingConfiguration loggingConfiguration = new BucketLoggingConfiguration(destinationBucketName, logFilePrefix);	
		
		SetBucketLoggingConfigurationRequest req = new SetBucketLoggingConfigurationRequest(bucketName,loggingConfiguration);	
		s3.setBucketLoggingConfiguration(req);
	}
	
	/**
	 * Returns the BucketLoggingConfiguration
	 * @param bucketName
	 * @return BucketLoggingConfiguration
	 */
	public BucketLoggingConfiguration getBucketLoggingConfiguration(String bucketName) {
		BucketLoggingConfiguration config = s3.getBucketLoggingConfiguration(bucketName);
		return config;
	}
}
