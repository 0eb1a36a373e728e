/*
 * Stores the tracker's unsent receipts and validated ids as two JSON arrays in files under dir,
 * each encrypted with AES in CBC mode. Every change reads the whole file, merges or filters in
 * memory, and writes it back with a new random IV.
 */
package games.my.mrgs.internal.payautotracker.google

import games.my.mrgs.internal.payautotracker.Receipt
import games.my.mrgs.internal.payautotracker.Storage
import java.io.File
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONArray
import org.json.JSONObject

/** Files under dir, encrypted with AES under a key made from the given bytes. */
class GoogleStorage(private val dir: File, key: ByteArray) : Storage {
    /**
     * The key is the first 16 bytes of the SHA-256 digest of the given bytes, which gives an
     * AES-128 key.
     */
    private val key = SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key).copyOf(16), "AES")
    private val unsent = File(dir, "unsent")
    private val validated = File(dir, "validated")

    override fun prepare() {
        dir.mkdirs()
    }

    override fun readValidatedReceiptIds(): Set<String> = read(validated).let { ids -> (0 until ids.length()).map { ids.getString(it) }.toSet() }

    /**
     * Merging through a set keeps each id once. For example, stored {a} plus {a, b} writes [a, b].
     */
    override fun addValidatedReceiptIds(ids: Set<String>) = write(validated, JSONArray(readValidatedReceiptIds() + ids))

    override fun readUnsentReceipts() = read(unsent).let { list -> (0 until list.length()).map { Receipt.fromJson(list.getJSONObject(it)) } }

    /**
     * Appends to the stored list without checking for receipts already there.
     */
    override fun writeUnsentReceipts(receipts: List<Receipt>) =
        write(unsent, JSONArray((readUnsentReceipts() + receipts).map { it.toJson() }))

    override fun removeUnsentReceipts(receipts: List<Receipt>) {
        // Matches by purchase token, not by id, so every stored receipt with that token is
        // removed.
        val tokens = receipts.mapTo(HashSet()) { it.purchaseToken }
        write(unsent, JSONArray(readUnsentReceipts().filter { it.purchaseToken !in tokens }.map { it.toJson() }))
    }

    private fun read(file: File): JSONArray {
        // A missing file reads as an empty array.
        if (!file.isFile) return JSONArray()
        val bytes = file.readBytes()
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        // The file holds the 16-byte IV followed by the ciphertext, as write produces it.
        cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(bytes, 0, 16))
        return JSONArray(String(cipher.doFinal(bytes, 16, bytes.size - 16)))
    }

    private fun write(file: File, json: JSONArray) {
        // A fresh random IV on each write, stored in front of the data, makes equal contents
        // encrypt to different bytes.
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key, IvParameterSpec(iv))
        // Creates dir here too, so writes work even if prepare was not called.
        dir.mkdirs()
        file.writeBytes(iv + cipher.doFinal(json.toString().toByteArray()))
    }
}
