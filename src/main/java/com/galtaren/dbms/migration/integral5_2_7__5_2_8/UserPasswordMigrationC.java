package com.galtaren.dbms.migration.integral5_2_7__5_2_8;

import com.galtaren.dbms.migration.CursorMigrationC;
import com.galtaren.persistence.Entity;
import com.galtaren.security.SecurityProperties;
import com.galtaren.user.UserC;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.security.Key;
import java.security.Security;

import javax.crypto.Cipher;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;

import java.util.Base64;

/**
 * Migrates user passwords from the old DES-encrypted digest format
 * by decrypting them and setting them again on the user.
 */
public class UserPasswordMigrationC extends CursorMigrationC
{

    /**
     * Static, so it is shared by all instances; preloadData sets it and decryptPasswd reads it, so
     * preloadData has to run before the first migrateEntity.
     */
    public static Cipher DEScipher = null;

    public UserPasswordMigrationC()
    {
        super("User Password Migration");
    }

    /**
     * Initializes the cipher used to decrypt the old passwords.
     * Returns false if the cipher could not be initialized.
     */
    @Override
    protected boolean preloadData()
    {
        boolean passed = true;
        // If the key file is missing or unreadable, initCipher returns null and preloadData
        // reports failure, so the migration's transaction is rolled back.
        DEScipher = initCipher("DES/ECB/PKCS5Padding", "sample.key", Cipher.DECRYPT_MODE);
        passed = (DEScipher != null);
        return passed;
    }

    /**
     * This method will be called for each object that is read by the query for processing.
     * Errors are logged and the method always returns true.
     * @param entity com.galtaren.persistence.Entity
     * @return boolean
     */
    @Override
    protected boolean migrateEntity(Entity entity)
    {
        UserC user = (UserC) entity;
        log.info("migrating user " + user.getFullName());
        try
        {
            // decrypt password and set the new value of password in the User object
            String oldEncryptedPassword = user.getDigest();
            // Users with a null or empty digest are left untouched, so running the migration again
            // skips those users.
            if ((oldEncryptedPassword != null) && (oldEncryptedPassword.length() > 0))
            {
                String password = decryptPasswd(oldEncryptedPassword);
                // The plain password is passed back through setPassword, so the user object stores
                // it again in the current format.
                user.setPassword(password);
            }
            else
            {
                log.info("No migration is required for the user " + user.getFullName()
                        + " as the password is not set for the user or the password is blank.");
            }
        }
        catch (Exception e)
        {
            // The exception is not rethrown and true is still returned, so one user that fails to
            // decrypt does not stop the rest of the cursor.
            log.error("error in setting password for user " + user.getFullName());
        }
        return true;
    }

    private Cipher initCipher(String transformation, String keyFile, int mode)
    {
        InputStream is = null;
        try
        {
            // The SunJCE provider (the platform's own, by name) is registered before
            // Cipher.getInstance, so that the DES transformation can be resolved.
            Security.addProvider(Security.getProvider("SunJCE"));
            try
            {
                is = new FileInputStream(keyFile);
            }
            catch (FileNotFoundException fnfe)
            {
                // try the application server root path
                String serverRoot = SecurityProperties.getServerRootDirectory();
                log.info("Key file " + keyFile + " not found - looking in application server root directory " + serverRoot);
                try
                {
                    is = new FileInputStream(serverRoot + File.separatorChar + keyFile);
                }
                catch (FileNotFoundException fnfe2)
                {
                    throw new Exception("Key file " + serverRoot + File.separatorChar + keyFile + " not found");
                }
            }
            // This check catches the case where neither open attempt throws yet no stream was
            // assigned.
            if (is == null)
            {
                throw new Exception("Key file " + keyFile + " not found");
            }
            // The key file is expected to hold one serialized java.security.Key object.
            ObjectInputStream in = new ObjectInputStream(is);
            Key key = (Key) in.readObject();
            // The stream is closed only on success; if readObject throws, the outer catch returns
            // null with the stream left open.
            in.close();
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(mode, key);
            return cipher;
        }
        catch (Exception e)
        {
            logError("\terror when initializing cipher " + transformation, e);
            return null;
        }
    }

    private String decryptPasswd(String digest) throws Exception
    {
        Base64.Decoder decoder = Base64.getMimeDecoder();
        // The digest is Base64 text; decoding gives the DES ciphertext, and PKCS5 padding is
        // stripped by doFinal.
        byte[] inputBytes = decoder.decode(digest);
        byte[] outputBytes = DEScipher.doFinal(inputBytes);
        return new String(outputBytes, "UTF8");
    }

    /**
     * Return the object query or any ReadQuery that the MigrationClass should use for fetching objects.
     * @return ObjectQuery, query to be used to fetch objects
     */
    @Override
    protected ReadAllQuery getQuery()
    {
        ReadAllQuery raq = new ReadAllQuery();
        raq.setReferenceClass(UserC.class);

        ExpressionBuilder eb = raq.getExpressionBuilder();
        Expression expr = eb.get("objectID");
        // Ordering by objectID gives the cursor a stable order from one run to the next.
        raq.addOrdering(expr);

        return raq;
    }
    /**
     * Main method to provide command line interface to the migration program
     * @param args String[]
     */
    public static void main(String[] args)
    {
        UserPasswordMigrationC loader = new UserPasswordMigrationC();
        try
        {
            loader.setOptions(args);
            loader.run();
        }
        catch (Exception e)
        {
            loader.logError("Error encountered during user password migration: ", e);
        }
    }
}
