create table if not exists customer(id int primary key, name varchar(40));
merge into customer key(id) values (1, 'Alice'), (2, 'Bob');
