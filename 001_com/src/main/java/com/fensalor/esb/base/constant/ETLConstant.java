/*
 * Defines string keys and code letters for ETL data handling: names for primary keys and table
 * columns, extension attribute names, operation type codes, exception detail keys, data direction
 * words and source markers.
 */
package com.fensalor.esb.base.constant;

public class ETLConstant {
    public static final String PRIMARY_KEYS = "primaryKeys";
    
    public static final String TABLE_COLUMNS = "tablecolumns";
    
    /**
     * With this separator a column list reads like ID,NAME,AGE.
     */
    public static final String COLUMNS_SEPARATOR = ",";
    
    public static final String COLLECTION_SUFFIX = "Collection";
    
    public static final String ESB_EXTEND_ATTRIBUTE = "ESBExtendAttribute";
    
    /**
     * FID and SCN match the endings of FlashbackConstant's FENSALOR_ESB_FID and FENSALOR_ESB_SCN
     * column names.
     */
    public static final String EXTEND_FID = "FID";
    
    public static final String EXTEND_SCN = "SCN";
    
    public static final String OPERATION_TYPE = "OperationType";
    
    /**
     * Single-letter codes, equal in value to FlashbackConstant's DATA_ACTION_INSERT,
     * DATA_ACTION_UPDATE and DATA_ACTION_DELETE.
     */
    public static final String INSERT = "I";
    
    public static final String UPDATE = "U";
    
    public static final String DELETE = "D";
    
    public static final String EXTEND_EXCEPTION_MESSAGE = "Exception_message";

    public static final String EXTEND_EXCEPTION_DETAIL = "Exception_detail";

    public static final String EXTEND_EXCEPTION_FROM = "Exception_from";
    
    public static final String DATA_WAY_IN = "IN";

    public static final String DATA_WAY_OUT = "OUT";
    
    public static final String COME_FROM = "come_from";
    
    public static final String COME_FROM_INCREMENT = "from_increment";

    public static final String COME_FROM_ONE_TABLE = "one_table";

    public static final String COME_FROM_SQL = "sql";
    
    public static final String COME_FROM_TABLE_INPUT = "from_table_input";
    
    public static final String COME_FROM_DATA_EXTENSION = "from_data_extension";
    
}
