-- The customers each user may manage (CustomerInfoUtil's customer-to-user mapping).
CREATE TABLE CustomerUserMapping (
    USER_ID BIGINT NOT NULL,
    CUSTOMER_ID BIGINT NOT NULL,
    PRIMARY KEY (USER_ID, CUSTOMER_ID)
);
