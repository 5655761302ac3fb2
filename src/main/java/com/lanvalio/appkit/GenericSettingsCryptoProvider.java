/*
 * Base64 and RSA operations that GenericSettings uses to store the cloud password as base64
 * ciphertext; it treats a null from rsaEncrypt as failure.
 */
package com.lanvalio.appkit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface GenericSettingsCryptoProvider
{

    byte[] base64Decode(@Nonnull final String data);
    String base64Encode(@Nonnull final byte[] data);
    String base64Encode(@Nonnull final byte[] data, final int offset, final int length);

    @Nullable
    byte[] rsaDecrypt(@Nonnull final byte[] data);
    @Nullable
    byte[] rsaEncrypt(@Nonnull final byte[] data);

}
