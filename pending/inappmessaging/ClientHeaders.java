/*
 * Builds the gRPC request headers that identify this app, and wraps a channel so those headers go
 * out on each call. createMetadata reads the API key and package name from the FirebaseApp. It
 * adds a certificate hash only when getSignatureHash can produce one. newStub attaches whatever
 * Metadata it is given through an interceptor and passes the wrapped channel to jd.g_2.b. A
 * Metadata from createMetadata is the kind of value newStub takes as headers.
 */
package inappmessaging;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.google.common.io.BaseEncoding;
import com.google.firebase.FirebaseApp;
import io.grpc.Channel;
import io.grpc.ClientInterceptors;
import io.grpc.Metadata;
import io.grpc.stub.MetadataUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ClientHeaders {

    private final FirebaseApp firebaseApp;

    public ClientHeaders(FirebaseApp firebaseApp) {
        this.firebaseApp = firebaseApp;
    }

    /**
     * Returns null when the package is unknown, has no signatures, or its first signature is null.
     * Only the first signature is hashed, so any later signatures have no effect on the result.
     */
    public static String getSignatureHash(PackageManager packageManager, String packageName) {
        PackageInfo packageInfo;
        try {
            // Without GET_SIGNATURES packageInfo.signatures is not filled in.
            packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        if (packageInfo != null) {
            Signature[] signatures = packageInfo.signatures;
            if (signatures != null && signatures.length != 0) {
                Signature signature = signatures[0];
                if (signature != null) {
                    return sha1Hex(signature);
                }
            }
        }
        return null;
    }

    private static String sha1Hex(Signature signature) {
        byte[] signatureBytes = signature.toByteArray();
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            // SHA-1 yields 20 bytes, which base16 turns into 40 lowercase hex characters. Null is
            // returned if the provider lacks SHA1.
            return BaseEncoding.base16().lowerCase().encode(messageDigest.digest(signatureBytes));
        } catch (NoSuchAlgorithmException noSuchAlgorithmException) {
            return null;
        }
    }

    public Metadata createMetadata() {
        Metadata.Key<String> afeHeaderName = Metadata.Key.of("X-Goog-Api-Key", Metadata.ASCII_STRING_MARSHALLER);
        Metadata.Key<String> packageHeaderName = Metadata.Key.of("X-Android-Package", Metadata.ASCII_STRING_MARSHALLER);
        Metadata.Key<String> sha1HeaderName = Metadata.Key.of("X-Android-Cert", Metadata.ASCII_STRING_MARSHALLER);

        Metadata metadata = new Metadata();

        String packageName = firebaseApp.getApplicationContext().getPackageName();
        metadata.put(afeHeaderName, firebaseApp.getOptions().getApiKey());
        metadata.put(packageHeaderName, packageName);

        // The cert header is left out when no hash is found, but the key and package headers are
        // still sent.
        String sha1 = getSignatureHash(firebaseApp.getApplicationContext().getPackageManager(), packageName);
        if (sha1 != null) {
            metadata.put(sha1HeaderName, sha1);
        }

        return metadata;
    }

    public jd.g_2.b_2 newStub(
            Channel channel,
            Metadata headers
    ) {
        return jd.g_2.b(ClientInterceptors.intercept(channel, MetadataUtils.newAttachHeadersInterceptor(headers)));
    }

}
