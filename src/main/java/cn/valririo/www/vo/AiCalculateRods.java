/*
 * Holds a user id and two last-modified times in a plain serializable bean, with each field read
 * and written only through its own getter and setter.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class AiCalculateRods implements Serializable {
        /**
         * As a primitive int, this is 0 until setUserId is called.
         */
        private int userId;
        /**
         * Both times are stored as the strings given; no setter parses or checks their format, and
         * each stays null until set.
         */
        private String rknnLastModifiedTime;
        private String codeLastModifiedTime;

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public String getRknnLastModifiedTime() {
            return rknnLastModifiedTime;
        }

        public void setRknnLastModifiedTime(String rknnLastModifiedTime) {
            this.rknnLastModifiedTime = rknnLastModifiedTime;
        }

        public String getCodeLastModifiedTime() {
            return codeLastModifiedTime;
        }

        public void setCodeLastModifiedTime(String codeLastModifiedTime) {
            this.codeLastModifiedTime = codeLastModifiedTime;
        }
    }
