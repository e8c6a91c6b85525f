create table ExampleVersion(id bigint primary key, version bigint not null);
create table item(name varchar(50) not null);
