package com.ralreren.albatross.utils;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;

/**
 * The S3 store of uploaded videos. Its address comes from the system property
 * "albatross.s3.endpoint"; objects are addressed path-style: endpoint/bucket/object.
 * Its access key and secret come from the system properties "albatross.s3.accessKey"
 * and "albatross.s3.secretKey", each "albatross" when unset.
 */
public class CloudUrlUtils {

    private static final String ENDPOINT = System.getProperty("albatross.s3.endpoint", "http://s3.golf.example");

    public static AmazonS3Client getS3Client() {
        AmazonS3Client client = new AmazonS3Client(new BasicAWSCredentials(
                System.getProperty("albatross.s3.accessKey", "albatross"),
                System.getProperty("albatross.s3.secretKey", "albatross")));
        client.setEndpoint(ENDPOINT);
        client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        return client;
    }

    public static String buildUrl(String bucket, String object) {
        return ENDPOINT + "/" + bucket + "/" + object;
    }

    public static String getObjectUrl(String bucket, String object) {
        return buildUrl(bucket, object);
    }
}
