/*
 * Collects the vocabulary of MQ-based file transfer: folder names for sending and receiving, file
 * payload kinds, conflict policy words, input parameter and filter keys, failure codes and
 * transfer status strings. Most status strings also appear as AMQTransFileStatus descriptions, and
 * getTransFileStatusByDesc maps a string back to the enum. The two policy enums reuse the conflict
 * policy strings through toString, so they print the same lowercase words the string constants
 * hold.
 */
package com.fensalor.esb.base.constant;

/**
 *
 * MQ文件传输常量
 *
 */
public class MQFileTransConstant {

    /****************** 文件传输常量 ********************/
    public static final String MQ_FILE_TRANS_SEND_DIR_NAME    = "send";

    public static final String MQ_FILE_TRANS_RECEIVE_DIR_NAME = "receive";

    public static final String MQ_FILE_TRANS_FILE_TYPE_PATH = "PATH";

    public static final String MQ_FILE_TRANS_FILE_TYPE_CONTENT = "CONTENT";

    //----------------------文件传输中文件已存在的处理策略常量---------------------------------------

    /*在文件名不冲突时(目标路径下没有已存在的同名文件)，采用插入/生成新文件的方式*/
    public static final String FILE_INSERT_IF_NONCONFLICT = "insert";

    /*在文件名冲突时，忽略本次消息，不产生文件，也不进入接收错误目录*/
    public static final String FILE_IGNORE_IF_CONFLICT = "ignore";

    /*在文件名冲突时，删除原文件，生成新的文件*/      
    public static final String FILE_OVERWRITE_IF_CONFLICT = "overwrite";

    /**
     * 在文件名冲突时，备份旧文件，生成新的文件
     */
    public static final String FILE_BACKUP_IF_CONFLICT = "backup";

    /**
     * 不论文件名是否冲突(目标路径下是否已存在同名文件)，在收文件任务启动前，删除接收文件的目标路径下所有文件
     */
    public static final String FILE_DELETE_IF_EXIST = "delete";

    /*同步组件输入参数名*/
    public static final String MQ_FILE_INPUT_VAR_SRCROUTER = "srcRouter";

    public static final String MQ_FILE_INPUT_VAR_SENDER = "sender";    

    public static final String MQ_FILE_INPUT_VAR_FILENAME = "fileName";    

    public static final String MQ_FILE_INPUT_VAR_FILEUUID = "fileUuid";    

    public static final String MQ_FILE_INPUT_VAR_REMARK = "remark";    

    public static final String MQ_FILE_INPUT_VAR_FILECONTENT = "fileContent";    

    public static final String MQ_FILE_INPUT_VAR_MD5 = "md5";    

    public static final String MQ_FILE_INPUT_VAR_TARGETFILE = "targetFile";    

    public static final String MQ_FILE_INPUT_VAR_ISEXISTFILE = "isExistFile";    

    //input元素的filter的key
    public static final String MQ_FILE_FETCH_FILTER_UUID = "file-uuid";

    /**
     * Hyphenated filter keys, unlike the camelCase input parameter names above.
     */
    public static final String MQ_FILE_FETCH_FILTER_FILENAME = "file-name";    

    /**
     * 接收失败的错误代码，分为如下4类：
     * NO_MATCH_CONDITION：没有按文件名称收发文件匹配而配置接收端收文件路径的。
     * RCV_EXCEPTION：接收收文件的任务，在接收文件时，接收异常。
     * MD5_CHECK_FAILED：收取文件的任务在，完成文件接收后，计算文件的MD5校验值，所做的MD5校验判断，校验失败。
     * OTHERS_EXCEPTION：以上都不是
     */
    /**
     * MD5_CHECK_FAILED
     */
    public static final String TRANS_FAIL_CODE_MD5_CHECK = "MD5_CHECK_FAILED";

    /**
     * RCV_EXCEPTION
     */
    public static final String TRANS_FAIL_CODE_RCV_EXCEPTION = "RCV_EXCEPTION";

    /**
     * NO_MATCH_CONDITION
     */
    public static final String TRANS_FAIL_CODE_NO_MATCH_CONDITION = "NO_MATCH_CONDITION";

    /**
     * OTHERS_EXCEPTION
     */
    public static final String TRANS_FAIL_CODE_OTHERS_EXCEPTION = "OTHERS_EXCEPTION";

    /**
     * PRE_SEND
     */
    public static final String VALUE_STATUS_PREPARE_SEND = "PRE_SEND";

    /**
     * PRE_RECEIVE
     */
    public static final String VALUE_STATUS_PREPARE_RECEIVE = "PRE_RECEIVE";

    /**
     * SENDING
     */
    public static final String VALUE_STATUS_SENDING = "SENDING";

    /**
     * RECEIVING
     */
    public static final String VALUE_STATUS_RECEIVING = "RECEIVING";

    /**
     * SEND_FAIL
     */
    public static final String VALUE_STATUS_SEND_FAIL = "SEND_FAIL";

    /**
     * SEND_SUCCESS
     */
    public static final String VALUE_STATUS_SEND_SUCCESS = "SEND_SUCCESS";

    /**
     * RECEIVE_FAIL
     */
    public static final String VALUE_STATUS_RECEIVE_FAIL = "RECEIVE_FAIL";

    /**
     * RECEIVE_SUCCESS
     */
    public static final String VALUE_STATUS_RECEIVE_SUCCESS = "RECEIVE_SUCCESS";
    
    
    /**
     * ALL
     */
    public static final String VALUE_STATUS_ALL = "ALL";

    /****************** 文件传输常量 ********************/
    public enum AMQTransFileStatus {
        /**
         * ALL
         */
        ALL("ALL"),
        /**
         * SEND_SUCCESS
         */
        SENDSUCCESSED("SEND_SUCCESS"),
        /**
         * SEND_FAIL
         */
        SENDFAILED("SEND_FAIL"),
        /**
         * SENDING
         */
        SENDING("SENDING"),
        /**
         * RECEIVE_SUCCESS
         */
        RCVSUCCESSED("RECEIVE_SUCCESS"),
        /**
         * RECEIVE_FAIL
         */
        RCVFAILED("RECEIVE_FAIL"),

        /**
         * RECEIVING
         */
        RCVING("RECEIVING");

        /**
         * Set by the constructor to the same text as the matching VALUE_STATUS_* constant, e.g.
         * SENDFAILED holds SEND_FAIL.
         */
        private String description;

        AMQTransFileStatus(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }

        /**
         * Enum constants are single shared instances, so a call here changes the description for
         * every user and changes which input getTransFileStatusByDesc matches to that constant.
         */
        public void setDescription(String desc) {
            this.description = desc;
        }
    }

    /**
     * 根据文件传输状态返回这个状态的枚举型值
     * 
     * @param status 文件传输状态
     * @return 匹配的枚举值，没有匹配时返回ALL
     */
    public static AMQTransFileStatus getTransFileStatusByDesc(String status) {
        // Checks constants in declaration order with a case-insensitive match, so send_fail yields
        // SENDFAILED. Null, unknown text, and PRE_SEND or PRE_RECEIVE, which have no constant, all
        // fall through to ALL, the same result as passing ALL itself.
        for (AMQTransFileStatus item : AMQTransFileStatus.values()) {
            if (item.getDescription().equalsIgnoreCase(status)) {
                return item;
            }
        }
        // 没找到就返回全部

        return AMQTransFileStatus.ALL; 
    }


    /**
     *  文件名冲突后的处理策略
     */
    public enum FileNameExistPolicy {
        /**
         * OVERWRITE
         */
        OVERWRITE {
            /**
             * @return overwrite
             */
            @Override
            public String toString() {
                // toString gives the lowercase policy word overwrite, while name() still gives
                // OVERWRITE, so code that needs the configured word must use toString or
                // String.valueOf.
                return FILE_OVERWRITE_IF_CONFLICT;
            }
        },

        /**
         * IGNORE
         */
        IGNORE {
            /**
             * @return ignore
             */
            @Override
            public String toString() {
                return FILE_IGNORE_IF_CONFLICT;
            }
        }
    }

    /**
     * Both policy enums have an IGNORE constant, and both print ignore, so the printed word alone
     * does not tell which enum it came from.
     */
    public enum FileNameUnexistPolicy {
        /**
         * INSERT
         */
        INSERT {

            @Override
            public String toString() {
                // Prints insert, the word held by FILE_INSERT_IF_NONCONFLICT.
                return FILE_INSERT_IF_NONCONFLICT;
            }
        },

        /**
         * IGNORE
         */
        IGNORE {
            @Override
            public String toString() {
                return FILE_IGNORE_IF_CONFLICT;
            }
        }
    }

}
