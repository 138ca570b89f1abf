package cn.valririo.www.mo;

import java.io.Serializable;

/**
 * One rule for reading a Mifare Classic (M1) card: which sector and block hold the number, the
 * key that opens the sector, how the block's data is read, and the range and marks that cut the
 * card number out of it.
 */
public class M1Card implements Serializable {
    /** Blocks per sector on a 1K card. */
    private static final int BLOCKS_PER_SECTOR = 4;

    private int sector;
    private int block;
    private String key;
    private int dataType;
    private int keyType;
    private int start;
    private int end;
    private String startSymbol;
    private String endSymbol;

    public M1Card(int sector, int block, String key, int dataType, int keyType, int start, int end,
                  String startSymbol, String endSymbol) {
        this.sector = sector;
        this.block = block;
        this.key = key;
        this.dataType = dataType;
        this.keyType = keyType;
        this.start = start;
        this.end = end;
        this.startSymbol = startSymbol;
        this.endSymbol = endSymbol;
    }

    /** The absolute block number on the card: sector × 4 + block within the sector. */
    public int getAddress() {
        return sector * BLOCKS_PER_SECTOR + block;
    }

    public int getSector() {
        return sector;
    }

    public int getBlock() {
        return block;
    }

    public String getKey() {
        return key;
    }

    public int getDataType() {
        return dataType;
    }

    public int getKeyType() {
        return keyType;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public String getStartSymbol() {
        return startSymbol;
    }

    public String getEndSymbol() {
        return endSymbol;
    }

    @Override
    public String toString() {
        return "M1Card{sector=" + sector + ", block=" + block + ", dataType=" + dataType + ", keyType=" + keyType
                + ", start=" + start + ", end=" + end + ", startSymbol=" + startSymbol + ", endSymbol=" + endSymbol + "}";
    }

    public void setSector(int sector) {
        this.sector = sector;
    }

    public void setBlock(int block) {
        this.block = block;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setKeyType(int keyType) {
        this.keyType = keyType;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public void setStartSymbol(String startSymbol) {
        this.startSymbol = startSymbol;
    }

    public void setEndSymbol(String endSymbol) {
        this.endSymbol = endSymbol;
    }
}
