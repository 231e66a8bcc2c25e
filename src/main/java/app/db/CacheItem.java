/*
 * Holds one row of a per-key event table in memory. readFrom fills every field from a cursor, and
 * applyValues writes them back as column values. create hands out pooled instances, recycle
 * returns them, and reset restores the field defaults so a reused item carries nothing from its
 * last row. Three fields share the single pt_v column as a packed int.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;

import app.config2.ObjectPool;
import app.database.Record;
import app.database.Row;

/**
 * One stored row of the event table (see EventDbHelperBase): a session head (protocol 2) or an
 * event (protocol 1) whose seqId is the id of its session row. Items come from a pool.
 */
public final class CacheItem extends ObjectPool.Poolable<CacheItem> implements Row, Record {
    private static final ObjectPool<CacheItem> POOL = new ObjectPool<>(32, "", CacheItem::new);

    /**
     * -1 until readFrom or setId gives a row id; applyValues never writes _id.
     */
    private int id = -1;
    private String header = "";
    private String data = "";
    /**
     * Stored in the parent_id column.
     */
    private int seqId = -1;
    private int dataType = 1;
    /**
     * Stored in the origin_type column, and reset puts it back to 1.
     */
    private int protocol = 1;
    private long time;
    private int length;
    private int bitFlags;
    /**
     * bitFlags is stored in the marks column.
     */
    private int ptType;
    private int ptIndex;
    /**
     * formatVersion, ptType and ptIndex are packed together into the one pt_v column.
     */
    private int formatVersion;

    public static CacheItem create() {
        return POOL.acquire();
    }

    public static CacheItem newInstance() {
        return create();
    }

    public static void trimByLevel(int level) {
        POOL.onTrimMemory(level);
    }

    public static void clearAll() {
        POOL.clear();
    }

    public void recycle() {
        POOL.release(this);
    }

    public void release() {
        recycle();
    }

    @Override
    public void reset() {
        // These values must match the field initializers above, or a pooled item would differ from
        // a fresh one.
        id = seqId = -1;
        header = data = "";
        dataType = protocol = 1;
        time = 0;
        length = bitFlags = ptType = ptIndex = formatVersion = 0;
    }

    @Override
    public boolean readFrom(Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks a column, so
        // the query must select every column read here.
        id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        header = cursor.getString(cursor.getColumnIndexOrThrow("event_id"));
        data = cursor.getString(cursor.getColumnIndexOrThrow("data"));
        seqId = cursor.getInt(cursor.getColumnIndexOrThrow("parent_id"));
        dataType = cursor.getInt(cursor.getColumnIndexOrThrow("data_type"));
        protocol = cursor.getInt(cursor.getColumnIndexOrThrow("origin_type"));
        time = cursor.getLong(cursor.getColumnIndexOrThrow("created_at"));
        length = cursor.getInt(cursor.getColumnIndexOrThrow("data_size"));
        bitFlags = cursor.getInt(cursor.getColumnIndexOrThrow("marks"));
        int pt = cursor.getInt(cursor.getColumnIndexOrThrow("pt_v"));
        // pt_v is unpacked as formatVersion in bits 16 and up, ptType in bits 8 to 15 and ptIndex
        // in bits 0 to 7; for example, 131333 gives formatVersion 2, ptType 1 and ptIndex 5.
        formatVersion = pt >> 16;
        ptType = (pt >> 8) & 0xff;
        ptIndex = pt & 0xff;
        // A null data column returns false, but every field has already been overwritten by then.
        return data != null;
    }

    @Override
    public ContentValues applyValues(ContentValues values) {
        // _id is not put, so the row id reaches the item only through readFrom or setId.
        values.put("event_id", header);
        values.put("data", data);
        values.put("parent_id", seqId);
        values.put("data_type", dataType);
        values.put("origin_type", protocol);
        values.put("created_at", time);
        values.put("data_size", length);
        values.put("marks", bitFlags);
        // This is the inverse of the unpacking in readFrom: formatVersion 2, ptType 1 and ptIndex
        // 5 give 131072 | 256 | 5 = 131333. Only ptType and ptIndex are masked to 8 bits, so
        // values above 255 lose their high bits and do not round-trip.
        values.put("pt_v", (formatVersion << 16) | ((ptType & 0xff) << 8) | (ptIndex & 0xff));
        return values;
    }

    /** The row id, which DatabaseCall.deleteByIds reads as the version. */
    @Override
    public int getVersion() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public int getId() {
        return id;
    }

    public String getEventId() {
        return header;
    }

    /**
     * Returns the same header (event_id) as getEventId.
     */
    public String getKey() {
        return header;
    }

    /**
     * Returns the same dataType as getDataType.
     */
    public int getType() {
        return dataType;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setSeqId(int seqId) {
        this.seqId = seqId;
    }

    public int getProtocol() {
        return protocol;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    /**
     * Writes ptType, the middle byte of pt_v, and not the protocol field.
     */
    public void setProtocolVersion(int version) {
        this.ptType = version;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTimestamp() {
        return time;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setBitFlags(int bitFlags) {
        this.bitFlags = bitFlags;
    }

    /** The identifier flags the row was stored with. */
    public int getEncrypt() {
        return bitFlags;
    }

    /** Encryption type and key index (0: plain text). */
    public void setEncrypt(int ptType, int ptIndex) {
        this.ptType = ptType;
        this.ptIndex = ptIndex;
    }

    public int getPtType() {
        return ptType;
    }

    public int getPtIndex() {
        return ptIndex;
    }

    public int getFormatVersion() {
        return formatVersion;
    }

    public void setFormatVersion(int formatVersion) {
        this.formatVersion = formatVersion;
    }

    /**
     * Leaves ptType as it was.
     */
    public void updateFormat(int formatVersion, int ptIndex) {
        this.formatVersion = formatVersion;
        this.ptIndex = ptIndex;
    }

    @Override
    public String toString() {
        // header and data are left out of this text.
        return "CacheItem{id=" + id + ", seq=" + seqId + ", type=" + dataType + ", protocol=" + protocol + "}";
    }
}
